/*
 * Describes the CSS.RUN_SETTINGS table. One shared instance lists its eleven columns in
 * AttributesEnum order, names the schema and table, and creates empty RunSettingsDBRow objects.
 * RunSettingsGenDBRow derives its slot constants from the same enum, so the enum order is what
 * links the two.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexClobDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.RunSettingsDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition for the RUN_SETTINGS table in the CSS schema.
 */
public class RunSettingsTableDef extends CSSDBTable<RunSettingsDBRow> {

    /**
     * For example, Name is ordinal 3, so its column position is 4 and its row slot is 3.
     * Reordering shifts both.
     */
    public enum AttributesEnum {
        RunSettingsId, ApplicationType, Description, Name, OwnerId, SettingsData, CreatedOn, CreatedBy, UpdatedOn, UpdatedBy, VersionNumber;

        /**
         * One-based position: the ordinal plus one.
         */
        public int columnIndex() { return 1 + ordinal(); }

        /**
         * Zero-based slot, equal to the ordinal.
         */
        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = RunSettingsTableDef.class.getName();

    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Created once at class initialization. Textual static order means LOG is set first.
     */
    private static final RunSettingsTableDef singleton = new RunSettingsTableDef();

    private RunSettingsTableDef() {
    }

    /**
     * Returns the same instance on every call.
     */
    public static RunSettingsTableDef singleton() {
        return singleton;
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Appended in enum order, so list position i holds the column whose attributeIndex is i.
        List<FlexDBColumn> columns = new ArrayList<>();
        // Only the id column passes true as the first flag.
        columns.add(new FlexLongDBColumn(AttributesEnum.RunSettingsId.columnIndex(), "RUN_SETTINGS_ID", Types.NUMERIC, true, true, 20, AttributesEnum.RunSettingsId.name()));
        // APPLICATION_TYPE, DESCRIPTION, SETTINGS_DATA and VERSION_NUMBER are the columns here
        // whose second flag is false.
        columns.add(new FlexStringDBColumn(AttributesEnum.ApplicationType.columnIndex(), "APPLICATION_TYPE", Types.VARCHAR, false, false, 50, AttributesEnum.ApplicationType.name()));
        // DESCRIPTION is a VARCHAR with size 4000, while SETTINGS_DATA below uses the same size as
        // a CLOB column.
        columns.add(new FlexStringDBColumn(AttributesEnum.Description.columnIndex(), "DESCRIPTION", Types.VARCHAR, false, false, 4000, AttributesEnum.Description.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Name.columnIndex(), "NAME", Types.VARCHAR, false, true, 255, AttributesEnum.Name.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.OwnerId.columnIndex(), "OWNER_ID", Types.NUMERIC, false, true, 20, AttributesEnum.OwnerId.name()));
        // The CLOB column type differs from the String cast in
        // RunSettingsGenDBRow.getSettingsData.
        columns.add(new FlexClobDBColumn(AttributesEnum.SettingsData.columnIndex(), "SETTINGS_DATA", Types.CLOB, false, false, 4000, AttributesEnum.SettingsData.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        // The only Integer column, with size 8.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    /**
     * Each call yields a new empty row.
     */
    @Override
    public RunSettingsDBRow createRowInstance() { return new RunSettingsDBRow(); }

    @Override
    public String getSchemaName() { return "CSS"; }

    @Override
    public String getTableName() { return "RUN_SETTINGS"; }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
