/*
 * Describes the CSS.PLAN_STEP table for the JDBC row framework through one shared instance, which
 * lists its fourteen columns, names the schema and table, and makes PlanStepDBRow objects.
 * AttributesEnum fixes the order of those columns. initStructure builds one column object per
 * constant, giving each a one-based JDBC column index and the constant's name as its attribute
 * name. Row classes read and write values by the enum's zero-based attribute index, so the enum
 * order is the contract shared by this definition and its rows.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexClobDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class PlanStepTableDef extends CSSDBTable<PlanStepDBRow> {
	private static final String CLZ_NAM = PlanStepTableDef.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	
	/**
	 * Built eagerly when the class loads; with the private constructor this is the only instance,
	 * and singleton() returns it.
	 */
	private static final PlanStepTableDef singleton = new PlanStepTableDef();
	private PlanStepTableDef() {			
	}
	
	public static PlanStepTableDef singleton() {
		return singleton;
	}	
	
	/**
	 * Constant order matters: columnIndex and attributeIndex both come from ordinal, so inserting
	 * or reordering a constant shifts every later index, and initStructure must be changed to
	 * match.
	 */
	public static enum AttributesEnum {
		PlanStepId,
		Filters,
		LastLoadedBy,
		LastLoadedOn,
		ModuleCode,
		PlanId,
		RecordData,
		SequenceNum,
		StepCode,
		CreatedOn,
		CreatedBy,
		UpdatedOn,
		UpdatedBy,
		VersionNumber;
		
		/**
		 * One-based, as JDBC parameter and result-set columns are; for example PlanId has ordinal
		 * 5, so its columnIndex is 6 and its attributeIndex is 5.
		 */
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
		// Columns are added in enum order. The first boolean is true only for PLAN_STEP_ID. The
		// second is false for FILTERS, LAST_LOADED_BY, LAST_LOADED_ON, RECORD_DATA and
		// VERSION_NUMBER and true for the rest.
		cols.add(new FlexLongDBColumn(AttributesEnum.PlanStepId.columnIndex(), "PLAN_STEP_ID", Types.NUMERIC, true, true, 20, AttributesEnum.PlanStepId.name()));
		cols.add(new FlexClobDBColumn(AttributesEnum.Filters.columnIndex(), "FILTERS", Types.CLOB, false, false, 4000, AttributesEnum.Filters.name()));
		cols.add(new FlexStringDBColumn(AttributesEnum.LastLoadedBy.columnIndex(), "LAST_LOADED_BY", Types.VARCHAR, false, false, 128, AttributesEnum.LastLoadedBy.name()));
		cols.add(new FlexTimestampDBColumn(AttributesEnum.LastLoadedOn.columnIndex(), "LAST_LOADED_ON", Types.TIMESTAMP, false, false, 11, AttributesEnum.LastLoadedOn.name()));
		cols.add(new FlexStringDBColumn(AttributesEnum.ModuleCode.columnIndex(), "MODULE_CODE", Types.VARCHAR, false, true, 255, AttributesEnum.ModuleCode.name()));
		cols.add(new FlexLongDBColumn(AttributesEnum.PlanId.columnIndex(), "PLAN_ID", Types.NUMERIC, false, true, 20, AttributesEnum.PlanId.name()));
		cols.add(new FlexClobDBColumn(AttributesEnum.RecordData.columnIndex(), "RECORD_DATA", Types.CLOB, false, false, 4000, AttributesEnum.RecordData.name()));
		cols.add(new FlexIntegerDBColumn(AttributesEnum.SequenceNum.columnIndex(), "SEQUENCE_NUM", Types.NUMERIC, false, true, 8, AttributesEnum.SequenceNum.name()));
		cols.add(new FlexStringDBColumn(AttributesEnum.StepCode.columnIndex(), "STEP_CODE", Types.VARCHAR, false, true, 255, AttributesEnum.StepCode.name()));
		cols.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
		cols.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
		cols.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
		cols.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
		cols.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
		return cols;
	}

	public String getSchemaName() {
		return "CSS";
	}

	public String getTableName() {
		return "PLAN_STEP";
	}

	@Override
	protected FlexLogger getLogger() {
		return LOG;
	}

	@Override
	public PlanStepDBRow createRowInstance() {
		return new PlanStepDBRow();
	}

}
