/*
 * Describes the realm-group table through one eagerly built, shared instance. That instance
 * reports the schema and table names, builds an ordered list of five column descriptors, and
 * creates empty rows. The nested enum is the single source of column order. The 1-based column
 * numbers and 0-based attribute indexes come from its ordinals, and initStructure adds descriptors
 * in that order. The columns hold a numeric id, a group name, a numeric realm id, and the creation
 * time and creator.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxRealmGroupDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition of FF.FLX_REALM_GROUP (generated).
 */
public class FlxRealmGroupTableDef extends FlexCoreSecurityServicesDBTable<FlxRealmGroupDBRow> {

    private static final String CLZ_NAM = FlxRealmGroupTableDef.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Declared after LOG so that textual static initialization order assigns the logger before
     * this instance is built. The private constructor leaves this as the only instance.
     */
    private static final FlxRealmGroupTableDef singleton = new FlxRealmGroupTableDef();

    private FlxRealmGroupTableDef() {
    }

    public static FlxRealmGroupTableDef singleton() {
        return singleton;
    }

    /**
     * columnIndex is the ordinal plus one, and attributeIndex is the ordinal. For example,
     * GroupName has ordinal 1, so its column is 2 and its attribute index is 1. Reordering or
     * inserting constants shifts every later index.
     */
    public enum AttributesEnum {
        RealmGroupId,
        GroupName,
        RealmId,
        CreatedOn,
        CreatedBy;

        public int columnIndex() {
            return 1 + this.ordinal();
        }

        public int attributeIndex() {
            return this.ordinal();
        }
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // The list is filled in enum order, so position i matches attributeIndex i.
        List<FlexDBColumn> columns = new ArrayList<>();
        // Only the id column passes true as the first boolean. Every column here passes true as
        // the second.
        columns.add(new FlexLongDBColumn(AttributesEnum.RealmGroupId.columnIndex(), "REALM_GROUP_ID", Types.NUMERIC, true, true, 20, AttributesEnum.RealmGroupId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.GroupName.columnIndex(), "GROUP_NAME", Types.VARCHAR, false, true, 255, AttributesEnum.GroupName.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.RealmId.columnIndex(), "REALM_ID", Types.NUMERIC, false, true, 20, AttributesEnum.RealmId.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 0, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        return columns;
    }

    @Override
    public String getSchemaName() {
        return "FF";
    }

    @Override
    public String getTableName() {
        return "FLX_REALM_GROUP";
    }

    @Override
    protected FlexLogger getLogger() {
        return LOG;
    }

    @Override
    public FlxRealmGroupDBRow createRowInstance() {
        return new FlxRealmGroupDBRow();
    }
}
