/*
 * Typed view of one plugin-modules query row. Each getter reads its slot of the inherited mValues
 * array through getAttributeValue and casts it.
 */
package jaltenix.css.model.jdbc.generated.queries.plugin;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;

/**
 * One result row of PluginModulesQuery.
 */
public class PluginModulesQueryResultRow extends FlexDBQueryResultRow {

    public final static int APPLICATIONTYPE_INDEX = PluginModulesQuery.AttributesEnum.ApplicationType.attributeIndex();
    public final static int CODE_INDEX = PluginModulesQuery.AttributesEnum.Code.attributeIndex();
    public final static int MODULEID_INDEX = PluginModulesQuery.AttributesEnum.ModuleId.attributeIndex();

    public PluginModulesQueryResultRow() {
        // Sized to the number of AttributesEnum values, so every attributeIndex above must fall
        // below that count. A slot holding another type makes the getter's cast throw
        // ClassCastException.
        mValues = new Serializable[PluginModulesQuery.AttributesEnum.values().length];
    }

    public String getApplicationType() { return (String) getAttributeValue(APPLICATIONTYPE_INDEX); }

    public String getCode() { return (String) getAttributeValue(CODE_INDEX); }

    public Long getModuleId() { return (Long) getAttributeValue(MODULEID_INDEX); }
}
