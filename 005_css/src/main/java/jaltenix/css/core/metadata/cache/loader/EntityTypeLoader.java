/*
 * Reads EntityTypes.json at initialization into a map keyed by each entity type's code. For each
 * entity type, the callback passes four things to linkCheckExistsConditions: its own check-exists
 * conditions, its list SQLs, and the getter and setter for the condition on each SQL. The size of
 * the finished map is logged on exit.
 */
package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.EntityTypeLOVSql;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.Map;

/**
 * Loads the entity types from EntityTypes.json, keyed by code, and links the check-exists
 * conditions their list SQL names.
 */
public class EntityTypeLoader extends OnInitializationMetadataLoader<EntityType> {

    private static final FlexLogger LOG = FlexLogger.getLogger(EntityTypeLoader.class.getName());

    public EntityTypeLoader(MetadataReader pReader) {
        super(pReader);
    }

    @Override
    public Class<? extends Serializable> getType() {
        return EntityType.class;
    }

    @Override
    public String getFileName() {
        return "EntityTypes.json";
    }

    @Override
    public Map<String, EntityType> load(Map<Class<? extends Serializable>, Map<String, ? extends Serializable>> pCache) {
        String methodName = "load";
        LOG.logFinestEntering(methodName);
        Map<String, EntityType> entityTypes = loadObjectMapForFile(EntityType::getCode,
                entityType -> linkCheckExistsConditions(entityType.getCheckExistsConditions(), entityType.getLovSqls(),
                        EntityTypeLOVSql::getCheckExistsCondition, EntityTypeLOVSql::setCheckExistsConditionObject));
        LOG.logFinestExiting(methodName, entityTypes.size());
        return entityTypes;
    }
}
