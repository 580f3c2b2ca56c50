/*
 * Defines the CSS.PLAN_MIGRATION_STEP table for the CSSDBTable framework. There is one eagerly
 * built shared instance, an AttributesEnum whose ordinals fix each column's position, and
 * initStructure, which builds the column list in that order. PlanMigrationStepGenDBRow takes its
 * attribute index constants from this enum and binds its rows to this instance, so reordering the
 * enum changes the indexes that class uses.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexClobDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.PlanMigrationStepDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/*
 * CSS definition for the CSS.PLAN_MIGRATION_STEP table
 */
public class PlanMigrationStepTableDef extends CSSDBTable<PlanMigrationStepDBRow>
{

	private static final String CLZ_NAM = PlanMigrationStepTableDef.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	/**
	 * Built when the class is initialized; with the private constructor it stays the only
	 * instance, and every row bound through singleton() shares it.
	 */
	private static final PlanMigrationStepTableDef singleton = new PlanMigrationStepTableDef();

	private PlanMigrationStepTableDef()
	{
	}

	public static PlanMigrationStepTableDef singleton()
	{
		return singleton;
	}// Of singleton

	/*
	 * Attribute definitions for the PLAN_MIGRATION_STEP table
	 */
	public enum AttributesEnum 
	{
		/**
		 * Eleven constants with ordinals 0 to 10. Each index constant in PlanMigrationStepGenDBRow
		 * is one of these ordinals.
		 */
		PlanMigrationStepId,
		Data,
		Entity,
		PlanMigrationId,
		PlanStepId,
		SequenceNum,
		CreatedOn,
		CreatedBy,
		UpdatedOn,
		UpdatedBy,
		VersionNumber;
		
		public int columnIndex(){
			// SequenceNum, for example, has ordinal 5, so it gets column index 6 and attribute
			// index 5.
			return 1+ordinal();
		}
		
		public int attributeIndex(){
			return ordinal();
		}
	};

	protected List<FlexDBColumn> initStructure()
	{
		final List<FlexDBColumn> columns = new ArrayList<FlexDBColumn>();
		
		columns.add(new FlexLongDBColumn(AttributesEnum.PlanMigrationStepId.columnIndex(), "PLAN_MIGRATION_STEP_ID", Types.NUMERIC, true, true, 20, AttributesEnum.PlanMigrationStepId.name()));
		// DATA is the only column here built as a CLOB column, yet PlanMigrationStepGenDBRow reads
		// and writes it as a String.
		columns.add(new FlexClobDBColumn(AttributesEnum.Data.columnIndex(), "DATA", Types.CLOB, false, false, 4000, AttributesEnum.Data.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.Entity.columnIndex(), "ENTITY", Types.VARCHAR, false, false, 255, AttributesEnum.Entity.name()));
		columns.add(new FlexLongDBColumn(AttributesEnum.PlanMigrationId.columnIndex(), "PLAN_MIGRATION_ID", Types.NUMERIC, false, true, 20, AttributesEnum.PlanMigrationId.name()));
		columns.add(new FlexLongDBColumn(AttributesEnum.PlanStepId.columnIndex(), "PLAN_STEP_ID", Types.NUMERIC, false, true, 20, AttributesEnum.PlanStepId.name()));
		// SEQUENCE_NUM and VERSION_NUMBER use Integer columns over Types.NUMERIC, while the id
		// columns use Long columns. The row class casts them to Integer and Long to match.
		columns.add(new FlexIntegerDBColumn(AttributesEnum.SequenceNum.columnIndex(), "SEQUENCE_NUM", Types.NUMERIC, false, true, 8, AttributesEnum.SequenceNum.name()));
		columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
		columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
		columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
		// VersionNumber is added last, at list position 10, which matches its attribute index.
		columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
		
		return columns;
	}// Of initStructure

	public String getSchemaName()
	{
		return "CSS";
	}

	public String getTableName()
	{
		return "PLAN_MIGRATION_STEP";
	}

	protected FlexLogger getLogger()
	{
		return LOG;
	}

	@Override
	public PlanMigrationStepDBRow createRowInstance()
	{
		// Each call returns a new, empty PlanMigrationStepDBRow; the framework decides when to
		// call it.
		return new PlanMigrationStepDBRow();
	}
}
