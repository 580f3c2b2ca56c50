/*
 * Describes the CSS.PLUGIN table: twelve attributes in a fixed enum order, one shared instance
 * that returns a column list built from that enum, and a factory for PluginDBRow rows.
 * PluginGenDBRow reads its attribute positions from the same enum, so the constants here and the
 * list in initStructure must keep the same order.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.PluginDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition for the PLUGIN table in the CSS schema.
 */
public class PluginTableDef extends CSSDBTable<PluginDBRow> {

    /**
     * Each ordinal yields both indexes, so moving a constant moves every later position.
     */
    public enum AttributesEnum {
        PluginId, ActivePluginVersionId, ApplicationType, Code, Description, IsActive, Name, CreatedOn, CreatedBy, UpdatedOn, UpdatedBy, VersionNumber;

        /**
         * One-based, for example PluginId gives 1, ActivePluginVersionId gives 2 and VersionNumber
         * gives 12.
         */
        public int columnIndex() { return 1 + ordinal(); }

        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = PluginTableDef.class.getName();

    /**
     * Set before singleton because static fields are initialized in declaration order.
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Eagerly created; the private constructor keeps this as the only instance.
     */
    private static final PluginTableDef singleton = new PluginTableDef();

    private PluginTableDef() {
    }

    public static PluginTableDef singleton() {
        return singleton;
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // A new list on each call, with one column per constant in enum order.
        List<FlexDBColumn> columns = new ArrayList<>();
        // PLUGIN_ID is the only column in this table whose first boolean flag is true.
        columns.add(new FlexLongDBColumn(AttributesEnum.PluginId.columnIndex(), "PLUGIN_ID", Types.NUMERIC, true, true, 20, AttributesEnum.PluginId.name()));
        // Maps ACTIVE_PLUGIN_VERSION_ID to Long, like the plugin's own id.
        columns.add(new FlexLongDBColumn(AttributesEnum.ActivePluginVersionId.columnIndex(), "ACTIVE_PLUGIN_VERSION_ID", Types.NUMERIC, false, false, 20, AttributesEnum.ActivePluginVersionId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.ApplicationType.columnIndex(), "APPLICATION_TYPE", Types.VARCHAR, false, true, 50, AttributesEnum.ApplicationType.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Code.columnIndex(), "CODE", Types.VARCHAR, false, true, 50, AttributesEnum.Code.name()));
        // DESCRIPTION has 4000 as its size argument, the largest in this table.
        columns.add(new FlexStringDBColumn(AttributesEnum.Description.columnIndex(), "DESCRIPTION", Types.VARCHAR, false, false, 4000, AttributesEnum.Description.name()));
        // The only CHAR column here, with size 1, is still read and written as a String.
        columns.add(new FlexStringDBColumn(AttributesEnum.IsActive.columnIndex(), "IS_ACTIVE", Types.CHAR, false, true, 1, AttributesEnum.IsActive.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Name.columnIndex(), "NAME", Types.VARCHAR, false, true, 255, AttributesEnum.Name.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    @Override
    public PluginDBRow createRowInstance() { return new PluginDBRow(); }

    @Override
    public String getSchemaName() { return "CSS"; }

    /**
     * Paired with the "CSS" schema returned above.
     */
    @Override
    public String getTableName() { return "PLUGIN"; }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
