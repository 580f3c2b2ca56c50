/*
 * Describes the FF.FLX_USER_PREFERENCE table to the JDBC framework: its schema and table names,
 * its ten typed columns, and a factory for empty preference rows. Only one instance exists,
 * reached through singleton(). The nested enum gives each attribute both its zero-based row slot
 * and its one-based column position, and FlxUserPreferenceGenDBRow takes its index constants from
 * that enum. Reordering the enum therefore moves every slot and column position together.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexClobDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxUserPreferenceDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition of FF.FLX_USER_PREFERENCE (generated).
 */
public class FlxUserPreferenceTableDef extends FlexCoreSecurityServicesDBTable<FlxUserPreferenceDBRow> {

    private static final String CLZ_NAM = FlxUserPreferenceTableDef.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Static fields are initialized in textual order, so CLZ_NAM and LOG are already set before
     * this single instance is constructed.
     */
    private static final FlxUserPreferenceTableDef singleton = new FlxUserPreferenceTableDef();

    private FlxUserPreferenceTableDef() {
    }

    /**
     * Every caller gets the same shared definition object; the private constructor prevents any
     * other instance.
     */
    public static FlxUserPreferenceTableDef singleton() {
        return singleton;
    }

    public enum AttributesEnum {
        UserPreferenceId,
        ApplicationOwner,
        FdUserPrefKey,
        FdUserPrefValue,
        UserId,
        CreatedOn,
        CreatedBy,
        UpdatedOn,
        UpdatedBy,
        VersionNumber;

        /**
         * Returns the one-based column position. For example, FdUserPrefValue has ordinal 3, so
         * columnIndex returns 4 while attributeIndex returns 3.
         */
        public int columnIndex() {
            return 1 + this.ordinal();
        }

        public int attributeIndex() {
            return this.ordinal();
        }
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Columns are added in enum order, so each column's list position equals its
        // attributeIndex. Moving one line without moving the matching enum constant breaks that
        // match.
        List<FlexDBColumn> columns = new ArrayList<>();
        columns.add(new FlexLongDBColumn(AttributesEnum.UserPreferenceId.columnIndex(), "USER_PREFERENCE_ID", Types.NUMERIC, true, true, 20, AttributesEnum.UserPreferenceId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.ApplicationOwner.columnIndex(), "APPLICATION_OWNER", Types.VARCHAR, false, true, 50, AttributesEnum.ApplicationOwner.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.FdUserPrefKey.columnIndex(), "FD_USER_PREF_KEY", Types.VARCHAR, false, true, 255, AttributesEnum.FdUserPrefKey.name()));
        // FD_USER_PREF_VALUE is the only CLOB column here. It and VERSION_NUMBER are the only
        // columns that pass false for the second boolean flag; all the others pass true.
        columns.add(new FlexClobDBColumn(AttributesEnum.FdUserPrefValue.columnIndex(), "FD_USER_PREF_VALUE", Types.CLOB, false, false, 4000, AttributesEnum.FdUserPrefValue.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.UserId.columnIndex(), "USER_ID", Types.NUMERIC, false, true, 20, AttributesEnum.UserId.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 0, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 0, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        // An integer column is declared with SQL type NUMERIC; the row getter reads its value as
        // Integer.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 0, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    @Override
    public String getSchemaName() {
        return "FF";
    }

    @Override
    public String getTableName() {
        return "FLX_USER_PREFERENCE";
    }

    @Override
    protected FlexLogger getLogger() {
        return LOG;
    }

    @Override
    public FlxUserPreferenceDBRow createRowInstance() {
        return new FlxUserPreferenceDBRow();
    }
}
