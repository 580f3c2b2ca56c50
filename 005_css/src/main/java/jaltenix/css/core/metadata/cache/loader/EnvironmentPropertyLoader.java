/*
 * Reads EnvironmentProperties.json as a list and collects every definition into one set keyed by
 * code. The set is returned as a single-entry map under CSS_ENVIRONMENT_PROPERTY. A duplicate code
 * or list data that fails validation aborts the whole load with an exception.
 */
package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.exception.MetadataDuplicateObjectException;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinitionSet;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Loads the definitions of the environment properties from EnvironmentProperties.json into one
 * definition set, kept under the key CSS_ENVIRONMENT_PROPERTY.
 */
public class EnvironmentPropertyLoader extends OnInitializationMetadataLoader<CSSPropertyDefinitionSet> {

    private static final FlexLogger LOG = FlexLogger.getLogger(EnvironmentPropertyLoader.class.getName());
    private static final String KEY = "CSS_ENVIRONMENT_PROPERTY";

    public EnvironmentPropertyLoader(MetadataReader pReader) {
        super(pReader);
    }

    @Override
    public Class<? extends Serializable> getType() {
        return CSSPropertyDefinition.class;
    }

    @Override
    public String getFileName() {
        return "EnvironmentProperties.json";
    }

    @Override
    public Map<String, CSSPropertyDefinitionSet> load(Map<Class<? extends Serializable>, Map<String, ? extends Serializable>> pCache) {
        String methodName = "load";
        LOG.logFinestEntering(methodName);
        List<CSSPropertyDefinition> definitions = mReader.readList(getFileName(), CSSPropertyDefinition.class);
        // A null list is checked here, before the loop iterates over it.
        validateMetadataObjectIsNotNull(definitions, getFileName());

        CSSPropertyDefinitionSet definitionSet = new CSSPropertyDefinitionSet();
        for (CSSPropertyDefinition definition : definitions) {
            // put returns the definition already stored under that code. So of two definitions
            // with code X, the second finds the first and fails the load, naming the code and the
            // file.
            if (definitionSet.getPropertyDefinitionMap().put(definition.getCode(), definition) != null) {
                throw new MetadataDuplicateObjectException("Environment Property", definition.getCode(), getFileName());
            }
            // Each definition's list data is checked as it is added, tagged with the kind and code
            // for the error message.
            validateListData(definition.getListDataDefinition(), "Environment Property", definition.getCode());
        }
        LOG.logFinestExiting(methodName, definitionSet);
        // Map.of returns an unmodifiable map holding this one entry.
        return Map.of(KEY, definitionSet);
    }
}
