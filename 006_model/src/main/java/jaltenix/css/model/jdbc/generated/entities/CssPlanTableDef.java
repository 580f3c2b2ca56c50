/*
 * Describes the CSS.CSS_PLAN table as one shared definition with fourteen attributes.
 * AttributesEnum fixes their order, and initStructure turns each constant into a typed column
 * descriptor with its database name and SQL type. createRowInstance hands back a CssPlanDBRow for
 * this table. Both index methods derive from the enum ordinal, so the enum order, the order of the
 * column entries and any row index constants built from attributeIndex must all move together.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexClobDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class CssPlanTableDef extends CSSDBTable<CssPlanDBRow> {

	private static final String CLZ_NAM = CssPlanTableDef.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
  
	/**
	 * Created when the class initializes, after LOG has been assigned, because static fields
	 * initialize in declaration order.
	 */
	static private final CssPlanTableDef singleton = new CssPlanTableDef();
	
	private CssPlanTableDef() {		
	}
	/**
	 * Return a singleton of the Table Definition.
	 */
	static public CssPlanTableDef singleton() {
		return singleton;
	}

	public enum AttributesEnum {
		PlanId,
		ApplicationType,
		Description,
		Entities,
		EnvironmentId,
		Language,
		Name,
		OwnerId,
		SecurityOverridden,
		CreatedOn,
		CreatedBy,
		UpdatedOn,
		UpdatedBy,
		VersionNumber;

		/**
		 * Adds one to the ordinal for JDBC's one-based columns; SecurityOverridden has ordinal 8,
		 * so it reads from column 9.
		 */
		public int columnIndex() {
			// Columns are sequential on the table, while attributes have to be 0 indexed.
			return ordinal() + 1; // Columns are 1-indexed
		}

		/**
		 * Returns the zero-based slot, equal to the ordinal; VersionNumber, the last of the
		 * fourteen constants, is slot 13.
		 */
		public int attributeIndex() {
			return ordinal();
		}
	}

	protected List<FlexDBColumn> initStructure() {
		List<FlexDBColumn> columns = new ArrayList<FlexDBColumn>();

		// PLAN_ID is at column 1 and attribute slot 0 because PlanId is the first enum constant.
		columns.add(new FlexLongDBColumn(AttributesEnum.PlanId.columnIndex(), "PLAN_ID", Types.NUMERIC,  true, true, 20, AttributesEnum.PlanId.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.ApplicationType.columnIndex(), "APPLICATION_TYPE", Types.VARCHAR,  false, true, 50, AttributesEnum.ApplicationType.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.Description.columnIndex(), "DESCRIPTION", Types.VARCHAR,  false, false, 4000, AttributesEnum.Description.name()));
		// ENTITIES is the one column here declared as a CLOB, using FlexClobDBColumn with
		// Types.CLOB rather than the string column type that DESCRIPTION uses.
		columns.add(new FlexClobDBColumn(AttributesEnum.Entities.columnIndex(), "ENTITIES", Types.CLOB,  false, false, 4000, AttributesEnum.Entities.name()));
		columns.add(new FlexLongDBColumn(AttributesEnum.EnvironmentId.columnIndex(), "ENVIRONMENT_ID", Types.NUMERIC,  false, false, 8, AttributesEnum.EnvironmentId.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.Language.columnIndex(), "LANGUAGE", Types.VARCHAR,  false, false, 255, AttributesEnum.Language.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.Name.columnIndex(), "NAME", Types.VARCHAR,  false, true, 255, AttributesEnum.Name.name()));
		columns.add(new FlexLongDBColumn(AttributesEnum.OwnerId.columnIndex(), "OWNER_ID", Types.NUMERIC,  false, true, 20, AttributesEnum.OwnerId.name()));
		// SECURITY_OVERRIDDEN is declared with Types.CHAR and a size argument of 1, unlike the
		// VARCHAR text columns around it.
		columns.add(new FlexStringDBColumn(AttributesEnum.SecurityOverridden.columnIndex(), "SECURITY_OVERRIDDEN", Types.CHAR,  false, true, 1, AttributesEnum.SecurityOverridden.name()));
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
		return "CSS_PLAN";
	}

	protected FlexLogger getLogger() {
		return LOG;
	}

  @Override
  public CssPlanDBRow createRowInstance() {
    return new CssPlanDBRow();
  }


		
}
