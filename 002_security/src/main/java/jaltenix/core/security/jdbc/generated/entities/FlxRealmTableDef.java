/*
 * Describes the realm table, the widest definition here, with twenty-four columns, through one
 * shared instance. The nested enum fixes the column order. Each constant yields a 1-based column
 * number and a 0-based attribute index from its ordinal, and initStructure adds one descriptor per
 * constant in that same order. The descriptors use long, integer, string, CLOB and timestamp
 * column classes, each with its java.sql.Types code. The instance also reports the schema and
 * table names and creates empty rows.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexClobDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxRealmDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition of FF.FLX_REALM (generated).
 */
public class FlxRealmTableDef extends FlexCoreSecurityServicesDBTable<FlxRealmDBRow> {

    private static final String CLZ_NAM = FlxRealmTableDef.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Static fields initialize top to bottom, so LOG is already set when this eagerly created
     * instance is constructed. The private constructor keeps it the only instance.
     */
    private static final FlxRealmTableDef singleton = new FlxRealmTableDef();

    private FlxRealmTableDef() {
    }

    public static FlxRealmTableDef singleton() {
        return singleton;
    }

    /**
     * The constant order must match the descriptor order in initStructure. columnIndex returns the
     * ordinal plus one, and attributeIndex returns the ordinal. For example, VersionNumber is the
     * 24th constant, with ordinal 23, so its column is 24 and its attribute index is 23. Inserting
     * a constant in the middle renumbers every constant after it.
     */
    public enum AttributesEnum {
        RealmId,
        ConnectTimeout,
        Description,
        FollowReferrals,
        GroupAttributeName,
        GroupSearchBase,
        GroupSearchFilter,
        IsActive,
        IsGroupMappingEnabled,
        ReadTimeout,
        RealmClass,
        RealmConfig,
        RealmIndex,
        RealmName,
        SecAttribute1,
        SystemUserName,
        Url,
        UserSearchBase,
        UserSearchFilter,
        CreatedOn,
        CreatedBy,
        UpdatedOn,
        UpdatedBy,
        VersionNumber;

        public int columnIndex() {
            return 1 + this.ordinal();
        }

        public int attributeIndex() {
            return this.ordinal();
        }
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Descriptors are appended in enum order, so list position i holds the column whose
        // attributeIndex is i.
        List<FlexDBColumn> columns = new ArrayList<>();
        // This is the only descriptor in the list with true as the first boolean. The second
        // boolean is true only for this id, IS_ACTIVE, REALM_CLASS, REALM_INDEX, REALM_NAME and
        // the created/updated columns.
        columns.add(new FlexLongDBColumn(AttributesEnum.RealmId.columnIndex(), "REALM_ID", Types.NUMERIC, true, true, 20, AttributesEnum.RealmId.name()));
        // CONNECT_TIMEOUT, READ_TIMEOUT, REALM_INDEX and VERSION_NUMBER are NUMERIC columns mapped
        // with the integer column class, unlike the id, which uses the long class.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.ConnectTimeout.columnIndex(), "CONNECT_TIMEOUT", Types.NUMERIC, false, false, 8, AttributesEnum.ConnectTimeout.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Description.columnIndex(), "DESCRIPTION", Types.VARCHAR, false, false, 255, AttributesEnum.Description.name()));
        // FOLLOW_REFERRALS, IS_ACTIVE and IS_GROUP_MAPPING_ENABLED are one-character CHAR columns
        // held as strings, not as booleans.
        columns.add(new FlexStringDBColumn(AttributesEnum.FollowReferrals.columnIndex(), "FOLLOW_REFERRALS", Types.CHAR, false, false, 1, AttributesEnum.FollowReferrals.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.GroupAttributeName.columnIndex(), "GROUP_ATTRIBUTE_NAME", Types.VARCHAR, false, false, 255, AttributesEnum.GroupAttributeName.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.GroupSearchBase.columnIndex(), "GROUP_SEARCH_BASE", Types.VARCHAR, false, false, 1000, AttributesEnum.GroupSearchBase.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.GroupSearchFilter.columnIndex(), "GROUP_SEARCH_FILTER", Types.VARCHAR, false, false, 1000, AttributesEnum.GroupSearchFilter.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.IsActive.columnIndex(), "IS_ACTIVE", Types.CHAR, false, true, 1, AttributesEnum.IsActive.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.IsGroupMappingEnabled.columnIndex(), "IS_GROUP_MAPPING_ENABLED", Types.CHAR, false, false, 1, AttributesEnum.IsGroupMappingEnabled.name()));
        columns.add(new FlexIntegerDBColumn(AttributesEnum.ReadTimeout.columnIndex(), "READ_TIMEOUT", Types.NUMERIC, false, false, 8, AttributesEnum.ReadTimeout.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.RealmClass.columnIndex(), "REALM_CLASS", Types.VARCHAR, false, true, 255, AttributesEnum.RealmClass.name()));
        // REALM_CONFIG is the only CLOB column, and it uses the dedicated CLOB column class rather
        // than the string class.
        columns.add(new FlexClobDBColumn(AttributesEnum.RealmConfig.columnIndex(), "REALM_CONFIG", Types.CLOB, false, false, 4000, AttributesEnum.RealmConfig.name()));
        columns.add(new FlexIntegerDBColumn(AttributesEnum.RealmIndex.columnIndex(), "REALM_INDEX", Types.NUMERIC, false, true, 8, AttributesEnum.RealmIndex.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.RealmName.columnIndex(), "REALM_NAME", Types.VARCHAR, false, true, 128, AttributesEnum.RealmName.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.SecAttribute1.columnIndex(), "SEC_ATTRIBUTE1", Types.VARCHAR, false, false, 4000, AttributesEnum.SecAttribute1.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.SystemUserName.columnIndex(), "SYSTEM_USER_NAME", Types.VARCHAR, false, false, 255, AttributesEnum.SystemUserName.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Url.columnIndex(), "URL", Types.VARCHAR, false, false, 1000, AttributesEnum.Url.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UserSearchBase.columnIndex(), "USER_SEARCH_BASE", Types.VARCHAR, false, false, 1000, AttributesEnum.UserSearchBase.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UserSearchFilter.columnIndex(), "USER_SEARCH_FILTER", Types.VARCHAR, false, false, 1000, AttributesEnum.UserSearchFilter.name()));
        // The four created/updated columns close the list, ahead of VERSION_NUMBER, matching their
        // enum order.
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 0, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 0, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        // VERSION_NUMBER passes 0 for the numeric argument, where the other integer columns here
        // pass 8.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 0, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    @Override
    public String getSchemaName() {
        return "FF";
    }

    @Override
    public String getTableName() {
        return "FLX_REALM";
    }

    @Override
    protected FlexLogger getLogger() {
        return LOG;
    }

    @Override
    public FlxRealmDBRow createRowInstance() {
        return new FlxRealmDBRow();
    }
}
