/*
 * Defines the column layout of the CSS.REQUEST table for the JDBC framework and exposes it through
 * one shared instance. AttributesEnum fixes the attribute order, and initStructure builds one
 * column object per constant, taking each column's position from that enum, so enum order, column
 * positions and attribute slots stay aligned. The overridden hooks give the CSSDBTable base the
 * columns, a fresh RequestDBRow for each row, the schema and table names, and the logger.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class RequestTableDef extends CSSDBTable<RequestDBRow> {

    /**
     * Constant order is the contract: reordering or inserting a constant shifts every column and
     * attribute index after it, both for the columns built in initStructure and for any row that
     * reads values by attributeIndex.
     */
    public enum AttributesEnum  {
        RequestId, ApplicationType, EndTime, Name, PlanId, PlanMigrationId, ProcessDefinitionId, RequestedByUserId, RequestedOn, RequestStatus, RunType, StartTime, CreatedOn, CreatedBy, UpdatedOn, UpdatedBy, VersionNumber;
        /**
         * JDBC positions start at 1, so the index is the ordinal plus one: RequestId maps to 1,
         * and VersionNumber, the seventeenth constant with ordinal 16, maps to 17.
         */
        public int columnIndex() { return 1 + ordinal(); }
        /**
         * Zero-based slot in a row's value array, always one less than columnIndex for the same
         * constant.
         */
        public int attributeIndex() { return ordinal(); }
    }


    private static final String CLZ_NAM = RequestTableDef.class.getName();

    /**
     * Declared before singleton, so static initialization sets it first and getLogger returns a
     * non-null logger even while the instance is being built.
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance.
     */
    private static final RequestTableDef singleton = new RequestTableDef();

    private RequestTableDef() {

    }
    
    public static RequestTableDef singleton() {
        return singleton;
    }

    @Override
    protected List<FlexDBColumn> initStructure() {

        // Columns are added in the same order as AttributesEnum, so list position i holds the
        // column whose columnIndex is i plus 1.
        List<FlexDBColumn> columns = new ArrayList<>();

        // Of the seventeen columns, only REQUEST_ID has the first boolean flag set; the second
        // flag is false only for END_TIME, NAME, PLAN_ID, PLAN_MIGRATION_ID,
        // PROCESS_DEFINITION_ID, START_TIME and VERSION_NUMBER.
        columns.add(new FlexLongDBColumn(AttributesEnum.RequestId.columnIndex(), "REQUEST_ID", Types.NUMERIC, true, true, 20, AttributesEnum.RequestId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.ApplicationType.columnIndex(), "APPLICATION_TYPE", Types.VARCHAR, false, true, 50, AttributesEnum.ApplicationType.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.EndTime.columnIndex(), "END_TIME", Types.TIMESTAMP, false, false, 11, AttributesEnum.EndTime.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Name.columnIndex(), "NAME", Types.VARCHAR, false, false, 255, AttributesEnum.Name.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.PlanId.columnIndex(), "PLAN_ID", Types.NUMERIC, false, false, 20, AttributesEnum.PlanId.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.PlanMigrationId.columnIndex(), "PLAN_MIGRATION_ID", Types.NUMERIC, false, false, 20, AttributesEnum.PlanMigrationId.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.ProcessDefinitionId.columnIndex(), "PROCESS_DEFINITION_ID", Types.NUMERIC, false, false, 20, AttributesEnum.ProcessDefinitionId.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.RequestedByUserId.columnIndex(), "REQUESTED_BY_USER_ID", Types.NUMERIC, false, true, 20, AttributesEnum.RequestedByUserId.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.RequestedOn.columnIndex(), "REQUESTED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.RequestedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.RequestStatus.columnIndex(), "REQUEST_STATUS", Types.VARCHAR, false, true, 50, AttributesEnum.RequestStatus.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.RunType.columnIndex(), "RUN_TYPE", Types.VARCHAR, false, true, 50, AttributesEnum.RunType.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.StartTime.columnIndex(), "START_TIME", Types.TIMESTAMP, false, false, 11, AttributesEnum.StartTime.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        // VERSION_NUMBER is declared as NUMERIC but is read through an integer column of size 8,
        // unlike the id columns, which use long columns of size 20.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
        return columns;

    }

    @Override
    public RequestDBRow createRowInstance() { return new RequestDBRow(); }

    @Override
    public String getSchemaName() { return "CSS"; }

    @Override
    public String getTableName() { return "REQUEST"; }

    @Override
    protected FlexLogger getLogger() { return LOG; }

}
