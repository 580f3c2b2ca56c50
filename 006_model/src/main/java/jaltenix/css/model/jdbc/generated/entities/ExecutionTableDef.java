/*
 * Describes the CSS.EXECUTION table for the JDBC row framework. An enum fixes the order of its
 * twelve attributes, and one shared instance builds the column list from that enum.
 * createRowInstance supplies the ExecutionDBRow objects that hold the values. Column positions,
 * attribute positions and Java value types all follow from the enum's ordinals, so the enum and
 * initStructure must be changed together.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.ExecutionDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition for the EXECUTION table in the CSS schema.
 */
public class ExecutionTableDef extends CSSDBTable<ExecutionDBRow> {

    /**
     * Declaration order is the contract: each constant's ordinal yields both indexes below, so
     * inserting or reordering a constant shifts the position of every constant after it.
     */
    public enum AttributesEnum {
        ExecutionId, EndTime, ErrorMessage, ExecutionStatus, PluginVersionId, RequestId, StartTime, CreatedOn, CreatedBy, UpdatedOn, UpdatedBy, VersionNumber;

        /**
         * One-based column position, for example ExecutionId (ordinal 0) is column 1 and
         * VersionNumber (ordinal 11) is column 12.
         */
        public int columnIndex() { return 1 + ordinal(); }

        /**
         * Zero-based position in the row's attribute storage, equal to the ordinal and always one
         * below columnIndex().
         */
        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = ExecutionTableDef.class.getName();

    /**
     * Declared above singleton, and static fields are set in declaration order, so the logger
     * already exists if getLogger() is reached while the singleton is being built.
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Created once when the class initializes; with the private constructor, this is the only
     * instance.
     */
    private static final ExecutionTableDef singleton = new ExecutionTableDef();

    private ExecutionTableDef() {
    }

    public static ExecutionTableDef singleton() {
        return singleton;
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // A new list is built on each call, in enum order. NUMERIC ids map to Long, VERSION_NUMBER
        // (NUMERIC, 8) maps to Integer, TIMESTAMP columns map to timestamp columns and VARCHAR
        // columns map to strings.
        List<FlexDBColumn> columns = new ArrayList<>();
        // The id column is the only one in this table whose first boolean flag is true.
        columns.add(new FlexLongDBColumn(AttributesEnum.ExecutionId.columnIndex(), "EXECUTION_ID", Types.NUMERIC, true, true, 20, AttributesEnum.ExecutionId.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.EndTime.columnIndex(), "END_TIME", Types.TIMESTAMP, false, false, 11, AttributesEnum.EndTime.name()));
        // ERROR_MESSAGE has 4000 as its size argument, far above the 128 used for the audit user
        // columns.
        columns.add(new FlexStringDBColumn(AttributesEnum.ErrorMessage.columnIndex(), "ERROR_MESSAGE", Types.VARCHAR, false, false, 4000, AttributesEnum.ErrorMessage.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.ExecutionStatus.columnIndex(), "EXECUTION_STATUS", Types.VARCHAR, false, true, 50, AttributesEnum.ExecutionStatus.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.PluginVersionId.columnIndex(), "PLUGIN_VERSION_ID", Types.NUMERIC, false, false, 20, AttributesEnum.PluginVersionId.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.RequestId.columnIndex(), "REQUEST_ID", Types.NUMERIC, false, true, 20, AttributesEnum.RequestId.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.StartTime.columnIndex(), "START_TIME", Types.TIMESTAMP, false, false, 11, AttributesEnum.StartTime.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    @Override
    public ExecutionDBRow createRowInstance() { return new ExecutionDBRow(); }

    @Override
    public String getSchemaName() { return "CSS"; }

    /**
     * The table name returned here pairs with the "CSS" schema above.
     */
    @Override
    public String getTableName() { return "EXECUTION"; }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
