/*
 * Describes table FF.FLX_USER_ATTR_DEF to the data-access framework through one shared instance.
 * That instance supplies the schema and table names, the ordered column list, a logger and new
 * FlxUserAttrDefDBRow objects. AttributesEnum is where positions come from: each column built in
 * initStructure takes its index and attribute name from the matching constant. Column positions
 * and attribute slots both follow enum order, so the enum, the column list and any row code that
 * reads by index must keep the same order.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxUserAttrDefDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition of FF.FLX_USER_ATTR_DEF (generated).
 */
public class FlxUserAttrDefTableDef extends FlexCoreSecurityServicesDBTable<FlxUserAttrDefDBRow> {

    private static final String CLZ_NAM = FlxUserAttrDefTableDef.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * This is created after LOG in the textual static-initializer order, so LOG is already
     * assigned when the instance is built. If it were moved above LOG, a getLogger call made
     * during construction would return null.
     */
    private static final FlxUserAttrDefTableDef singleton = new FlxUserAttrDefTableDef();

    private FlxUserAttrDefTableDef() {
    }

    public static FlxUserAttrDefTableDef singleton() {
        return singleton;
    }

    /**
     * There are eight constants in column order, and each ordinal fixes both positions. For
     * example, CreatedOn has ordinal 3, which gives columnIndex 4 and attributeIndex 3. Inserting
     * or reordering a constant shifts every later index.
     */
    public enum AttributesEnum {
        UserAttrDefId,
        AttrName,
        Description,
        CreatedOn,
        CreatedBy,
        UpdatedOn,
        UpdatedBy,
        VersionNumber;

        /**
         * Returns the one-based position, the numbering JDBC uses for statement parameters and
         * result-set columns.
         */
        public int columnIndex() {
            return 1 + this.ordinal();
        }

        /**
         * Returns the zero-based slot that row classes pass to getAttributeValue and
         * setAttributeValue.
         */
        public int attributeIndex() {
            return this.ordinal();
        }
    }

    /**
     * Builds the columns in enum order, so list entry i is the column whose attributeIndex is i.
     * Only USER_ATTR_DEF_ID has the first flag set. Only DESCRIPTION and VERSION_NUMBER have the
     * second flag cleared. The timestamp and integer columns pass 0 as their size.
     */
    @Override
    protected List<FlexDBColumn> initStructure() {
        List<FlexDBColumn> columns = new ArrayList<>();
        columns.add(new FlexLongDBColumn(AttributesEnum.UserAttrDefId.columnIndex(), "USER_ATTR_DEF_ID", Types.NUMERIC, true, true, 20, AttributesEnum.UserAttrDefId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.AttrName.columnIndex(), "ATTR_NAME", Types.VARCHAR, false, true, 255, AttributesEnum.AttrName.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Description.columnIndex(), "DESCRIPTION", Types.VARCHAR, false, false, 255, AttributesEnum.Description.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 0, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 0, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        // VERSION_NUMBER is declared NUMERIC like the id column, but it is built as an integer
        // column rather than a long one.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 0, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    @Override
    public String getSchemaName() {
        return "FF";
    }

    @Override
    public String getTableName() {
        return "FLX_USER_ATTR_DEF";
    }

    @Override
    protected FlexLogger getLogger() {
        return LOG;
    }

    @Override
    public FlxUserAttrDefDBRow createRowInstance() {
        return new FlxUserAttrDefDBRow();
    }
}
