/*
 * Defines FF.FLX_PERMISSION as a single shared table definition. Nine AttributesEnum constants fix
 * the column order, and initStructure builds the typed column list from them. The other overrides
 * supply the schema, the table name, the logger, an empty-row factory and a FlxPermissionCriteria
 * for queries. Column and attribute positions both come from each constant's ordinal, and
 * FlxPermissionGenDBRow reads these for its index constants, so the enum order, the column list
 * and the row accessors move together.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxPermissionDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition of FF.FLX_PERMISSION (generated).
 */
public class FlxPermissionTableDef extends FlexCoreSecurityServicesDBTable<FlxPermissionDBRow> {

    private static final String CLZ_NAM = FlxPermissionTableDef.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Declared after LOG, so static initialization has already assigned the logger when this
     * instance is built.
     */
    private static final FlxPermissionTableDef singleton = new FlxPermissionTableDef();

    private FlxPermissionTableDef() {
    }

    public static FlxPermissionTableDef singleton() {
        return singleton;
    }

    public enum AttributesEnum {
        PermissionId,
        ActionType,
        ObjectId,
        ObjectType,
        CreatedOn,
        CreatedBy,
        UpdatedOn,
        UpdatedBy,
        VersionNumber;

        /**
         * One-based: PermissionId is column 1, ObjectId (ordinal 2) is column 3 and VersionNumber
         * is column 9.
         */
        public int columnIndex() {
            return 1 + this.ordinal();
        }

        /**
         * Zero-based and one less than columnIndex(); FlxPermissionGenDBRow uses it to address
         * attribute slots.
         */
        public int attributeIndex() {
            return this.ordinal();
        }
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        List<FlexDBColumn> columns = new ArrayList<>();
        // Only PERMISSION_ID passes true for the first flag; OBJECT_ID is also NUMERIC and maps to
        // Long, but its first flag is false.
        columns.add(new FlexLongDBColumn(AttributesEnum.PermissionId.columnIndex(), "PERMISSION_ID", Types.NUMERIC, true, true, 20, AttributesEnum.PermissionId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.ActionType.columnIndex(), "ACTION_TYPE", Types.VARCHAR, false, true, 50, AttributesEnum.ActionType.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.ObjectId.columnIndex(), "OBJECT_ID", Types.NUMERIC, false, true, 20, AttributesEnum.ObjectId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.ObjectType.columnIndex(), "OBJECT_TYPE", Types.VARCHAR, false, true, 50, AttributesEnum.ObjectType.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 0, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 0, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        // VERSION_NUMBER is mapped to Integer rather than Long, and it is the only column here
        // that passes false as the second flag.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 0, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    @Override
    public FlexDBQueryCriteria createQueryCriteria() {
        // Hands this singleton to the criteria, so each call returns a new FlxPermissionCriteria
        // bound to this table.
        return new FlxPermissionCriteria(this);
    }

    @Override
    public String getSchemaName() {
        return "FF";
    }

    @Override
    public String getTableName() {
        return "FLX_PERMISSION";
    }

    @Override
    protected FlexLogger getLogger() {
        return LOG;
    }

    @Override
    public FlxPermissionDBRow createRowInstance() {
        return new FlxPermissionDBRow();
    }
}
