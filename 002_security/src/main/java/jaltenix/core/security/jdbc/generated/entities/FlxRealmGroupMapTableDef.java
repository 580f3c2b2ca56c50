/*
 * Describes the realm-group map table to the data-access framework through one shared instance.
 * That instance supplies the schema and table names, an ordered list of five column descriptors,
 * and new empty rows of the matching row type. The nested enum fixes each column's position.
 * initStructure adds the descriptors in that same order, so the enum's column numbers and
 * attribute indexes agree with the list. Three columns are numeric ids, and the other two hold the
 * creation time and the creator name.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxRealmGroupMapDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition of FF.FLX_REALM_GROUP_MAP (generated).
 */
public class FlxRealmGroupMapTableDef extends FlexCoreSecurityServicesDBTable<FlxRealmGroupMapDBRow> {

    private static final String CLZ_NAM = FlxRealmGroupMapTableDef.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Static fields initialize in textual order, so declaring this after LOG means the logger is
     * already assigned when the eager instance is constructed.
     */
    private static final FlxRealmGroupMapTableDef singleton = new FlxRealmGroupMapTableDef();

    private FlxRealmGroupMapTableDef() {
    }

    public static FlxRealmGroupMapTableDef singleton() {
        return singleton;
    }

    /**
     * The constant order is the column order. columnIndex is the ordinal plus one (1-based, like
     * JDBC column numbers), and attributeIndex is the plain ordinal. For example, RealmGroupId has
     * ordinal 2, so its column is 3 and its attribute index is 2. Inserting or reordering a
     * constant renumbers every constant after it.
     */
    public enum AttributesEnum {
        RealmGroupMapId,
        FdGroupId,
        RealmGroupId,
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
        // Columns are appended in enum order, so list position i holds the descriptor whose
        // attributeIndex is i.
        List<FlexDBColumn> columns = new ArrayList<>();
        // Of the five descriptors, only this id column passes true for the first boolean. Each
        // call passes the enum constant's name as the last argument, tying the descriptor back to
        // its attribute.
        columns.add(new FlexLongDBColumn(AttributesEnum.RealmGroupMapId.columnIndex(), "REALM_GROUP_MAP_ID", Types.NUMERIC, true, true, 20, AttributesEnum.RealmGroupMapId.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.FdGroupId.columnIndex(), "FD_GROUP_ID", Types.NUMERIC, false, true, 20, AttributesEnum.FdGroupId.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.RealmGroupId.columnIndex(), "REALM_GROUP_ID", Types.NUMERIC, false, true, 20, AttributesEnum.RealmGroupId.name()));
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
        return "FLX_REALM_GROUP_MAP";
    }

    @Override
    protected FlexLogger getLogger() {
        return LOG;
    }

    @Override
    public FlxRealmGroupMapDBRow createRowInstance() {
        return new FlxRealmGroupMapDBRow();
    }
}
