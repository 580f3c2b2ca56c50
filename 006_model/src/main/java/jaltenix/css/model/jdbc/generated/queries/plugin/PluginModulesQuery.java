/*
 * Defines the result shape of a query listing the plugin modules for each application type, as
 * APPLICATION_TYPE, CODE and MODULE_ID. Columns are registered in initStructure, and
 * createRowInstance supplies PluginModulesQueryResultRow objects.
 */
package jaltenix.css.model.jdbc.generated.queries.plugin;

import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.css.model.jdbc.framework.CSSDBGeneratedQuery;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;

/**
 * The modules of the plugin of each application type.
 */
public class PluginModulesQuery extends CSSDBGeneratedQuery<PluginModulesQueryResultRow> {

    /**
     * Ordinals fix positions. ModuleId is ordinal 2, so its column position is 3 and its row slot
     * is 2.
     */
    public enum AttributesEnum {
        ApplicationType, Code, ModuleId;

        public int columnIndex() { return 1 + ordinal(); }
        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = PluginModulesQuery.class.getName();

    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    @Override
    protected void initStructure() {
        // The two text columns are registered as VARCHAR String columns, without flags or size.
        select(new FlexStringDBColumn(AttributesEnum.ApplicationType.columnIndex(), "APPLICATION_TYPE", Types.VARCHAR, AttributesEnum.ApplicationType.name()));
        select(new FlexStringDBColumn(AttributesEnum.Code.columnIndex(), "CODE", Types.VARCHAR, AttributesEnum.Code.name()));
        // MODULE_ID is the only numeric column and is read as Long.
        select(new FlexLongDBColumn(AttributesEnum.ModuleId.columnIndex(), "MODULE_ID", Types.NUMERIC, AttributesEnum.ModuleId.name()));
    }

    /**
     * Returns a new empty result row on each call.
     */
    @Override
    public PluginModulesQueryResultRow createRowInstance() { return new PluginModulesQueryResultRow(); }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
