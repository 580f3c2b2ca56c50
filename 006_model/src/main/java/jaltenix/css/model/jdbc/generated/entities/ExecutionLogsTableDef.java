/*
 * Describes the CSS.EXECUTION_LOGS table to the CSSDBTable framework. One shared instance supplies
 * the schema and table name, a logger, a new ExecutionLogsDBRow on request, and the ordered column
 * list built by initStructure. AttributesEnum fixes every position: each constant gives its column
 * a 1-based column index and a 0-based attribute index from its ordinal, and initStructure passes
 * that index and the constant's name into each column.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.ExecutionLogsDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/*
 * CSS definition for the CSS.EXECUTION_LOGS table
 */
public class ExecutionLogsTableDef extends CSSDBTable<ExecutionLogsDBRow>
{

	private static final String CLZ_NAM = ExecutionLogsTableDef.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	/**
	 * Built eagerly when the class is initialized, and the private constructor below blocks any
	 * other instance, so every caller of singleton() gets this same object.
	 */
	private static final ExecutionLogsTableDef singleton = new ExecutionLogsTableDef();

	private ExecutionLogsTableDef()
	{
	}

	public static ExecutionLogsTableDef singleton()
	{
		return singleton;
	}// Of singleton

	/*
	 * Attribute definitions for the EXECUTION_LOGS table
	 */
	public enum AttributesEnum 
	{
		/**
		 * Order matters here: moving a constant changes its ordinal, and with it both indexes of
		 * that column and of every column after it.
		 */
		ExecutionLogsId,
		ClassAndMethod,
		ContextName,
		ExecutionId,
		LogLevel,
		Message,
		MessageDate,
		ThreadNumber,
		CreatedOn,
		CreatedBy;
		
		public int columnIndex(){
			// JDBC column positions start at 1, so MessageDate (ordinal 6) gets column index 7
			// while its attribute index stays 6.
			return 1+ordinal();
		}
		
		public int attributeIndex(){
			return ordinal();
		}
	};

	protected List<FlexDBColumn> initStructure()
	{
		final List<FlexDBColumn> columns = new ArrayList<FlexDBColumn>();
		
		// Columns are added in enum order, so list position i holds the column whose
		// attributeIndex() is i, and each column is given its enum name as the attribute name.
		// This first column is the only one that passes true as its first boolean flag.
		columns.add(new FlexLongDBColumn(AttributesEnum.ExecutionLogsId.columnIndex(), "EXECUTION_LOGS_ID", Types.NUMERIC, true, true, 20, AttributesEnum.ExecutionLogsId.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.ClassAndMethod.columnIndex(), "CLASS_AND_METHOD", Types.VARCHAR, false, false, 128, AttributesEnum.ClassAndMethod.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.ContextName.columnIndex(), "CONTEXT_NAME", Types.VARCHAR, false, false, 255, AttributesEnum.ContextName.name()));
		columns.add(new FlexLongDBColumn(AttributesEnum.ExecutionId.columnIndex(), "EXECUTION_ID", Types.NUMERIC, false, true, 20, AttributesEnum.ExecutionId.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.LogLevel.columnIndex(), "LOG_LEVEL", Types.VARCHAR, false, true, 50, AttributesEnum.LogLevel.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.Message.columnIndex(), "MESSAGE", Types.VARCHAR, false, true, 4000, AttributesEnum.Message.name()));
		columns.add(new FlexTimestampDBColumn(AttributesEnum.MessageDate.columnIndex(), "MESSAGE_DATE", Types.TIMESTAMP, false, true, 11, AttributesEnum.MessageDate.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.ThreadNumber.columnIndex(), "THREAD_NUMBER", Types.VARCHAR, false, false, 10, AttributesEnum.ThreadNumber.name()));
		columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
		
		return columns;
	}// Of initStructure

	public String getSchemaName()
	{
		return "CSS";
	}

	public String getTableName()
	{
		return "EXECUTION_LOGS";
	}

	protected FlexLogger getLogger()
	{
		return LOG;
	}

	@Override
	public ExecutionLogsDBRow createRowInstance()
	{
		// Each call returns a new, empty row of this table's concrete row type.
		return new ExecutionLogsDBRow();
	}
}
