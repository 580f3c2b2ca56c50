/*
 * Describes the CSS.MODULE table: ten attributes in a fixed enum order, one shared instance that
 * returns the column list built from that enum, and a factory for ModuleDBRow rows. ModuleGenDBRow
 * takes its attribute positions from the same enum, so the two classes stay in step only while the
 * enum order and initStructure agree.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.ModuleDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition for the MODULE table in the CSS schema.
 */
public class ModuleTableDef extends CSSDBTable<ModuleDBRow> {

    /**
     * Ordinals set the positions, for example PluginId is attribute 4 and column 5.
     */
    public enum AttributesEnum {
        ModuleId, Code, LicenseArea, Name, PluginId, CreatedOn, CreatedBy, UpdatedOn, UpdatedBy, VersionNumber;

        /**
         * One-based, for example ModuleId gives 1 and VersionNumber gives 10.
         */
        public int columnIndex() { return 1 + ordinal(); }

        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = ModuleTableDef.class.getName();

    /**
     * Assigned before singleton because static fields are initialized in declaration order.
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Eagerly built; the private constructor keeps this as the only instance.
     */
    private static final ModuleTableDef singleton = new ModuleTableDef();

    private ModuleTableDef() {
    }

    public static ModuleTableDef singleton() {
        return singleton;
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // A new list on each call, following the enum order.
        List<FlexDBColumn> columns = new ArrayList<>();
        // MODULE_ID is the only column in this table whose first boolean flag is true.
        columns.add(new FlexLongDBColumn(AttributesEnum.ModuleId.columnIndex(), "MODULE_ID", Types.NUMERIC, true, true, 20, AttributesEnum.ModuleId.name()));
        // CODE, LICENSE_AREA and NAME all use 255 as their size argument.
        columns.add(new FlexStringDBColumn(AttributesEnum.Code.columnIndex(), "CODE", Types.VARCHAR, false, true, 255, AttributesEnum.Code.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.LicenseArea.columnIndex(), "LICENSE_AREA", Types.VARCHAR, false, false, 255, AttributesEnum.LicenseArea.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Name.columnIndex(), "NAME", Types.VARCHAR, false, false, 255, AttributesEnum.Name.name()));
        // PLUGIN_ID maps to Long, the same column type as MODULE_ID.
        columns.add(new FlexLongDBColumn(AttributesEnum.PluginId.columnIndex(), "PLUGIN_ID", Types.NUMERIC, false, true, 20, AttributesEnum.PluginId.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        // VERSION_NUMBER uses FlexIntegerDBColumn with size 8, while the id columns use
        // FlexLongDBColumn with 20.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    @Override
    public ModuleDBRow createRowInstance() { return new ModuleDBRow(); }

    @Override
    public String getSchemaName() { return "CSS"; }

    /**
     * Paired with the "CSS" schema returned above.
     */
    @Override
    public String getTableName() { return "MODULE"; }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
