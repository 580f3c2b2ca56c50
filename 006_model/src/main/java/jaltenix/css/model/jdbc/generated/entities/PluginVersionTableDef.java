/*
 * Describes the CSS.PLUGIN_VERSION table: its schema and table name, its eight columns with their
 * SQL types, and the row class to instantiate. AttributesEnum is the single source of column
 * order, and both initStructure and PluginVersionGenDBRow take their indexes from it. The
 * constructor is private, so the one instance built during class initialization is the only one,
 * shared through singleton().
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.PluginVersionDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition for the PLUGIN_VERSION table in the CSS schema.
 */
public class PluginVersionTableDef extends CSSDBTable<PluginVersionDBRow> {

    /**
     * Constant order is column order: inserting or moving a constant shifts attributeIndex and
     * columnIndex for every later constant, which also moves the matching row accessors.
     * columnIndex is one-based and attributeIndex zero-based, so PluginVersion, the third
     * constant, has column 3 and attribute 2.
     */
    public enum AttributesEnum {
        PluginVersionId, PluginId, PluginVersion, CreatedOn, CreatedBy, UpdatedOn, UpdatedBy, VersionNumber;

        public int columnIndex() { return 1 + ordinal(); }

        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = PluginVersionTableDef.class.getName();

    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Static fields are initialized in textual order, so CLZ_NAM and LOG are already set when this
     * instance is constructed, and any getLogger() call made during construction sees a non-null
     * logger.
     */
    private static final PluginVersionTableDef singleton = new PluginVersionTableDef();

    private PluginVersionTableDef() {
    }

    public static PluginVersionTableDef singleton() {
        return singleton;
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Columns are added in enum order, so list position n holds the column whose
        // attributeIndex is n. The first boolean argument is true only for PLUGIN_VERSION_ID, and
        // the second is false only for VERSION_NUMBER.
        List<FlexDBColumn> columns = new ArrayList<>();
        columns.add(new FlexLongDBColumn(AttributesEnum.PluginVersionId.columnIndex(), "PLUGIN_VERSION_ID", Types.NUMERIC, true, true, 20, AttributesEnum.PluginVersionId.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.PluginId.columnIndex(), "PLUGIN_ID", Types.NUMERIC, false, true, 20, AttributesEnum.PluginId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.PluginVersion.columnIndex(), "PLUGIN_VERSION", Types.VARCHAR, false, true, 50, AttributesEnum.PluginVersion.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    @Override
    public PluginVersionDBRow createRowInstance() { return new PluginVersionDBRow(); }

    @Override
    public String getSchemaName() { return "CSS"; }

    @Override
    public String getTableName() { return "PLUGIN_VERSION"; }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
