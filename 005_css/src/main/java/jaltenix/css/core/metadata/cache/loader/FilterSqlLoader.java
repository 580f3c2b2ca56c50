/*
 * Reads FilterSqls.json at initialization into a map keyed by each filter's code. For each filter,
 * the callback passes its check-exists conditions, its list SQLs, and each SQL's condition getter
 * and object setter to linkCheckExistsConditions. This is the same linking EntityTypeLoader
 * performs for entity types.
 */
package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.pojo.FilterLOV;
import jaltenix.css.core.metadata.pojo.FilterLOVSql;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.Map;

/**
 * Loads the field filter lists of values from FilterSqls.json, keyed by code, and links the
 * check-exists conditions their SQL names.
 */
public class FilterSqlLoader extends OnInitializationMetadataLoader<FilterLOV> {

    private static final FlexLogger LOG = FlexLogger.getLogger(FilterSqlLoader.class.getName());

    public FilterSqlLoader(MetadataReader pReader) {
        super(pReader);
    }

    @Override
    public Class<? extends Serializable> getType() {
        return FilterLOV.class;
    }

    @Override
    public String getFileName() {
        return "FilterSqls.json";
    }

    @Override
    public Map<String, FilterLOV> load(Map<Class<? extends Serializable>, Map<String, ? extends Serializable>> pCache) {
        String methodName = "load";
        LOG.logFinestEntering(methodName);
        // The exit log records only how many filters were loaded, not their contents.
        Map<String, FilterLOV> filters = loadObjectMapForFile(FilterLOV::getCode,
                filter -> linkCheckExistsConditions(filter.getCheckExistsConditions(), filter.getLovSqls(),
                        FilterLOVSql::getCheckExistsCondition, FilterLOVSql::setCheckExistsConditionObject));
        LOG.logFinestExiting(methodName, filters.size());
        return filters;
    }
}
