/*
 * Defines the CSS.REQUEST_OUTPUT table through one eagerly created instance. It gives six columns
 * in AttributesEnum order, each carrying a one-based column index and its enum name as its
 * attribute name, together with the schema and table names and a factory for RequestOutputDBRow.
 * Row classes index values by the enum's zero-based attributeIndex, so the enum order and the
 * column list must stay aligned.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexClobDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.RequestOutputDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class RequestOutputTableDef extends CSSDBTable<RequestOutputDBRow> {
	private static final String CLZ_NAM = RequestOutputTableDef.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	
	private static final RequestOutputTableDef singleton = new RequestOutputTableDef();
	private RequestOutputTableDef() {			
	}
	
	public static RequestOutputTableDef singleton() {
		return singleton;
	}	
	
	/**
	 * Column index is the ordinal plus one and attribute index is the ordinal itself: CreatedBy,
	 * the last constant, is column 6 and attribute 5.
	 */
	public static enum AttributesEnum {
		RequestOutputId,
		Code,
		OutputData,
		RequestId,
		CreatedOn,
		CreatedBy;
		
		public int columnIndex() {
			return 1 + ordinal();
		}

		public int attributeIndex() {
			return ordinal();
		}
	}

	@Override
	protected List<FlexDBColumn> initStructure() {
		List<FlexDBColumn> cols = new ArrayList<FlexDBColumn>();
		// Only REQUEST_OUTPUT_ID has the first flag true, and every column here has the second
		// flag true. CODE is declared with size 50, and OUTPUT_DATA is a CLOB declared with 4000.
		cols.add(new FlexLongDBColumn(AttributesEnum.RequestOutputId.columnIndex(), "REQUEST_OUTPUT_ID", Types.NUMERIC, true, true, 20, AttributesEnum.RequestOutputId.name()));
		cols.add(new FlexStringDBColumn(AttributesEnum.Code.columnIndex(), "CODE", Types.VARCHAR, false, true, 50, AttributesEnum.Code.name()));
		cols.add(new FlexClobDBColumn(AttributesEnum.OutputData.columnIndex(), "OUTPUT_DATA", Types.CLOB, false, true, 4000, AttributesEnum.OutputData.name()));
		cols.add(new FlexLongDBColumn(AttributesEnum.RequestId.columnIndex(), "REQUEST_ID", Types.NUMERIC, false, true, 20, AttributesEnum.RequestId.name()));
		cols.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
		cols.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
		return cols;
	}

	public String getSchemaName() {
		return "CSS";
	}

	public String getTableName() {
		return "REQUEST_OUTPUT";
	}

	@Override
	protected FlexLogger getLogger() {
		return LOG;
	}

	@Override
	public RequestOutputDBRow createRowInstance() {
		return new RequestOutputDBRow();
	}

}
