/*
 * Describes the CSS.CSS_PLAN_MIGRATION table as one shared definition. AttributesEnum fixes the
 * order of its ten attributes, initStructure builds one column object per constant in that same
 * order, and createRowInstance produces the row type for this table. The enum ordinal is the
 * single source for both the zero-based attribute slot and the one-based JDBC column position. Row
 * accessors and column metadata therefore stay aligned only while the constants and the column
 * entries are kept in matching order.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.CssPlanMigrationDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class CssPlanMigrationTableDef extends CSSDBTable<CssPlanMigrationDBRow> {

	private static final String CLZ_NAM = CssPlanMigrationTableDef.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
  
	/**
	 * Built eagerly when the class initializes. Because CLZ_NAM and LOG are declared above it and
	 * static fields initialize in declaration order, the logger is already assigned when this
	 * constructor runs.
	 */
	static private final CssPlanMigrationTableDef singleton = new CssPlanMigrationTableDef();
	
	/**
	 * Private so that the singleton field is the only instance.
	 */
	private CssPlanMigrationTableDef() {		
	}
	/**
	 * Return a singleton of the Table Definition.
	 */
	static public CssPlanMigrationTableDef singleton() {
		return singleton;
	}

	public enum AttributesEnum {
		PlanMigrationId,
		Description,
		ErrorPolicy,
		Name,
		PlanId,
		CreatedOn,
		CreatedBy,
		UpdatedOn,
		UpdatedBy,
		VersionNumber;

		/**
		 * Converts the zero-based ordinal to the one-based position JDBC uses; for example,
		 * ErrorPolicy has ordinal 2, so it maps to column 3.
		 */
		public int columnIndex() {
			// Columns are sequential on the table, while attributes have to be 0 indexed.
			return ordinal() + 1; // Columns are 1-indexed
		}

		/**
		 * Gives the slot used by the row getters and setters; ErrorPolicy maps to 2, so inserting
		 * a constant before it would shift every later index.
		 */
		public int attributeIndex() {
			return ordinal();
		}
	}

	protected List<FlexDBColumn> initStructure() {
		List<FlexDBColumn> columns = new ArrayList<FlexDBColumn>();

		// Entries are appended in enum order so that each column's position in the list matches
		// its attribute index.
		columns.add(new FlexLongDBColumn(AttributesEnum.PlanMigrationId.columnIndex(), "PLAN_MIGRATION_ID", Types.NUMERIC,  true, true, 20, AttributesEnum.PlanMigrationId.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.Description.columnIndex(), "DESCRIPTION", Types.VARCHAR,  false, false, 4000, AttributesEnum.Description.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.ErrorPolicy.columnIndex(), "ERROR_POLICY", Types.VARCHAR,  false, false, 100, AttributesEnum.ErrorPolicy.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.Name.columnIndex(), "NAME", Types.VARCHAR,  false, true, 255, AttributesEnum.Name.name()));
		columns.add(new FlexLongDBColumn(AttributesEnum.PlanId.columnIndex(), "PLAN_ID", Types.NUMERIC,  false, true, 20, AttributesEnum.PlanId.name()));
		columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP,  false, true, 11, AttributesEnum.CreatedOn.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR,  false, true, 128, AttributesEnum.CreatedBy.name()));
		columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP,  false, true, 11, AttributesEnum.UpdatedOn.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR,  false, true, 128, AttributesEnum.UpdatedBy.name()));
		columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC,  false, false, 8, AttributesEnum.VersionNumber.name()));

		return columns;
	}

	public String getSchemaName() {
		return "CSS";
	}
	
	public String getTableName() {
		return "CSS_PLAN_MIGRATION";
	}

	protected FlexLogger getLogger() {
		return LOG;
	}

  @Override
  public CssPlanMigrationDBRow createRowInstance() {
    return new CssPlanMigrationDBRow();
  }


		
}
