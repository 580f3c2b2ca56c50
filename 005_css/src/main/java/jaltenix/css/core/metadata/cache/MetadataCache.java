/*
 * Holds the metadata objects read through one MetadataReader, keyed first by object class and then
 * by a string code. On construction, each on-initialization loader fills its type's map in
 * registration order. On-demand loaders add entries only when getObjectFromCache misses a key.
 * Loaders that are also populators finish an object each time it is retrieved. Most public getters
 * hand out serialized deep copies, so callers can change what they get without touching the cache.
 * ModuleStepKey joins a module code and a step code into the "module-step" strings used as keys
 * for step-level objects.
 */
package jaltenix.css.core.metadata.cache;

import jaltenix.css.core.metadata.cache.loader.EntityTypeLoader;
import jaltenix.css.core.metadata.cache.loader.EnvironmentPropertyLoader;
import jaltenix.css.core.metadata.cache.loader.FilterSqlLoader;
import jaltenix.css.core.metadata.cache.loader.IMetadataPopulator;
import jaltenix.css.core.metadata.cache.loader.MigrationObjectLoader;
import jaltenix.css.core.metadata.cache.loader.ModuleGroupLoader;
import jaltenix.css.core.metadata.cache.loader.ModuleLoader;
import jaltenix.css.core.metadata.cache.loader.OnDemandMetadataLoader;
import jaltenix.css.core.metadata.cache.loader.OnInitializationMetadataLoader;
import jaltenix.css.core.metadata.cache.loader.RunOptionsLoader;
import jaltenix.css.core.metadata.cache.loader.TopLevelBaseModuleStepLoader;
import jaltenix.css.core.metadata.cache.loader.UserPreferencesLoader;
import jaltenix.css.core.metadata.exception.MetadataMissingAttributesException;
import jaltenix.css.core.metadata.exception.MetadataReadException;
import jaltenix.css.core.metadata.exception.MetadataValidationException;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.CSSModule;
import jaltenix.css.core.metadata.pojo.CSSModuleSummary;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.FilterLOV;
import jaltenix.css.core.metadata.pojo.ModuleGroup;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.RunOptionsGroup;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinitionSet;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.report.userpreferences.UserPreferencesGroup;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang3.SerializationUtils;

public class MetadataCache {
    private static final FlexLogger LOG = FlexLogger.getLogger(MetadataCache.class.getName());

    private final MetadataReader mMetadataReader;
    /**
     * The first-level key is a loader's type and the second level is the object's code. Per-type
     * maps are created empty on first access, so a type with nothing loaded gives a null lookup
     * rather than an error.
     */
    private final Map<Class<? extends Serializable>, Map<String, ? extends Serializable>> mCache = new HashMap<>();
    /**
     * LinkedHashMap keeps registration order, and loadCoreMetadata runs the loaders in that order.
     */
    private final Map<Class<?>, OnInitializationMetadataLoader<? extends Serializable>> mOnInitLoaders = new LinkedHashMap<>();
    private final Map<Class<?>, OnDemandMetadataLoader<? extends Serializable>> mOnDemandLoaders = new LinkedHashMap<>();
    /**
     * This is set once preloadModuleSteps has walked every module without an escaping exception,
     * so a successful walk happens at most once per cache instance.
     */
    private boolean mModuleStepsEnsured = false;

    public MetadataCache(IMetadataSource pMetadataSource, String pExecInternalKey) {
        this(new MetadataReader(pMetadataSource, pExecInternalKey));
    }

    public MetadataCache(MetadataReader pMetadataReader) {
        mMetadataReader = pMetadataReader;

        // OnInitializationMetadataLoader Instances
        mOnInitLoaders.put(CSSModule.class, new ModuleLoader(mMetadataReader));
        mOnInitLoaders.put(ModuleGroup.class, new ModuleGroupLoader(mMetadataReader));
        mOnInitLoaders.put(EntityType.class, new EntityTypeLoader(mMetadataReader));
        mOnInitLoaders.put(FilterLOV.class, new FilterSqlLoader(mMetadataReader));
        mOnInitLoaders.put(RunOptionsGroup.class, new RunOptionsLoader(mMetadataReader));
        mOnInitLoaders.put(UserPreferencesGroup.class, new UserPreferencesLoader(mMetadataReader));
        // This entry is keyed by the loader class itself, while its results go into mCache under
        // loader.getType(). getPopulatorForLoader therefore finds this loader only when asked for
        // EnvironmentPropertyLoader.class.
        mOnInitLoaders.put(EnvironmentPropertyLoader.class, new EnvironmentPropertyLoader(mMetadataReader));


        // OnDemandMetadataLoader Instances
        mOnDemandLoaders.put(TopLevelBaseModuleStep.class, new TopLevelBaseModuleStepLoader(mMetadataReader));
        mOnDemandLoaders.put(MigrationObject.class, new MigrationObjectLoader(mMetadataReader));

        // The cache is fully loaded before the constructor returns; an exception from any loader
        // propagates out of construction.
        ensureCache();
    }

    /**
     * Both ensureCache and loadCoreMetadata lock on this cache, and the constructor is their only
     * entry point.
     */
    private synchronized void ensureCache() {
        String methodName = "ensureCache";
        LOG.logFinestEntering(methodName);
        LOG.logFiner(methodName, "Loading metadata cache for reader {0}...", new Object[]{mMetadataReader.getReaderSourceName()});

        loadCoreMetadata();
        LOG.logFiner(methodName, "Successfully loaded metadata cache for {0}", new Object[]{mMetadataReader.getClass().getName()});
        LOG.logFinestExiting(methodName);
    }

    private synchronized void loadCoreMetadata() {
        String methodName = "loadCoreMetadata";
        LOG.logFinestEntering(methodName);

        mOnInitLoaders.values().forEach(loader -> {
            LOG.logFinest(methodName, "Loading Metadata For {0}...", new Object[]{loader.getType().getName()});
            // Each loader receives the whole cache. Its result replaces any map already stored
            // under its type.
            Map<String, ? extends Serializable> entities = loader.load(mCache);
            mCache.put(loader.getType(), entities);
            LOG.logFinest(methodName, "Loaded {0} Objects For {1}", new Object[]{entities.size(), loader.getType().getName()});
        });
        LOG.logFinestExiting(methodName);
    }

    /**
     * Obtains an object with the type indicated in pObjectType from the object cache based on the provided pObjectKey. If the object isn't
     * found in the cache, and a loader exists for this type, a new object is loaded. Once loaded, the object is added to the cache and subsequent
     * calls will return this new item.
     *
     * @param <T>         Object type being requested.
     * @param pObjectType Class of object type being requested.
     * @param pObjectKey  Unique id associated to this object in the cache.
     * @return An object of the type indicated in pObjectType.
     */
    public <T extends Serializable> T getObjectFromCache(Class<? extends Serializable> pObjectType, String pObjectKey) {
        String methodName = "getObjectFromCache";
        LOG.logFinestEntering(methodName, pObjectType, pObjectKey);

        // A missing type or an empty key fails fast with MetadataValidationException, before any
        // per-type map is created.
        if ((pObjectType == null) || FlexCommonUtils.isEmpty(pObjectKey)) {
            throw new MetadataValidationException("Object type and Object key are required for retrieving metadata from the cache.");
        }

        // This is the live per-type map inside mCache, so putAll below writes straight into the
        // cache.
        Map<String, ? extends Serializable> objectCache = getCachedObjects(pObjectType);
        T object = (T) objectCache.getOrDefault(pObjectKey, null);

        if (object == null) {
            // On a miss, the type's on-demand loader may return several entries for one key. All
            // of them are kept, so later requests for any of those keys are served from the cache.
            OnDemandMetadataLoader demandLoader = mOnDemandLoaders.get(pObjectType);

            if (demandLoader != null) {
                objectCache.putAll(demandLoader.loadFromKey(pObjectKey, mCache));
                object = (T) objectCache.get(pObjectKey);

                if (object == null) {
                    // No exception is thrown on a miss; the caller receives null after this log.
                    LOG.logSevere(methodName, "Failed to load metadata for object type {0} using key {1}.", pObjectType.getName(), pObjectKey);
                }
            } else {
                LOG.logSevere(methodName, "No cached object found for type {0} with key {1}.", pObjectType.getName(), pObjectKey);
            }
        }

        // The populator runs on the cached instance itself, not on a copy, so whatever it sets
        // stays in place for all later callers.
        IMetadataPopulator populator = getPopulatorForLoader(pObjectType);
        if (populator != null) {
            populator.populate(this, object);
        }

        LOG.logFinestExiting(methodName, object);
        return object;
    }

    /**
     * Obtains a map of objects associated to pObjectType. The key of the map is a unique id associated to the object. It also creates an empty
     * map associated to the provided pObjectType class.
     *
     * @param pObjectType Type of objects being requested.
     * @param <T>         Object type being requested.
     * @return Map with the unique id for each object mapped to the object instance.
     */
    private <T extends Serializable> Map<String, T> getCachedObjects(Class<T> pObjectType) {
        // The unchecked cast relies on each per-type map holding only values of that type.
        return (Map<String, T>) mCache.computeIfAbsent(pObjectType, k -> new HashMap<>());
    }

    /**
     * Returns the IMetadataPopulator associated to pObjectType if one exists. Otherwise, it returns null.
     *
     * @param pObjectType Type object associated to the loader.
     * @return IMetadataPopulator associated to the loader if one exists. Otherwise, it returns null.
     */
    @Nullable
    private IMetadataPopulator getPopulatorForLoader(Class<? extends Serializable> pObjectType) {
        String methodName = "getPopulatorForLoader";
        LOG.logFinestEntering(methodName);
        IMetadataPopulator populator = null;
        // An on-init loader for the type takes precedence. If one exists but is not a populator,
        // the on-demand map is not consulted and null is returned.
        OnInitializationMetadataLoader<?> initLoader = mOnInitLoaders.get(pObjectType);

        if (initLoader != null) {
            if (initLoader instanceof IMetadataPopulator) {
                populator = (IMetadataPopulator) initLoader;
            }
        } else {
            OnDemandMetadataLoader<?> demandLoader = mOnDemandLoaders.get(pObjectType);

            if (demandLoader instanceof IMetadataPopulator) {
                populator = (IMetadataPopulator) demandLoader;
            }
        }

        LOG.logFinestExiting(methodName, populator);
        return populator;
    }

    /**
     * Obtains a deep clone of the object with the type specified in pObjectType from the cache based on the unique id provided in pObjectKey.
     *
     * @param pObjectType Object type being requested.
     * @param pObjectKey  Unique id associated to the cached object.
     * @param <T>         Object type being requested.
     * @return A deep clone of the object cached based on pObjectKey.
     */
    private <T extends Serializable> T getObjectCloneFromCache(Class<? extends Serializable> pObjectType, String pObjectKey) {
        String methodName = "getObjectCloneFromCache";
        LOG.logFinestEntering(methodName, pObjectType.getName(), pObjectKey);
        T cachedObject = getObjectFromCache(pObjectType, pObjectKey);
        LOG.logFinestExiting(methodName, cachedObject);
        // SerializationUtils.clone serializes and deserializes the object, giving a deep copy; for
        // a null object it returns null.
        return SerializationUtils.clone(cachedObject);
    }

    public ModuleGroup getModuleGroup(String pModuleGroupCode) {
        String methodName = "getModuleGroup";
        LOG.logFinest(methodName, pModuleGroupCode);

        ModuleGroup group = getObjectCloneFromCache(ModuleGroup.class, pModuleGroupCode);
        LOG.logFinestExiting(methodName, group);
        return group;
    }

    public ModuleGroup getModuleGroups(Boolean pPreloadSteps) {
        // pPreloadSteps is unboxed here, so it must not be null.
        if (pPreloadSteps) {
            preloadModuleSteps();
        }

        // The result is always the group stored under the code "ROOT".
        return getModuleGroup("ROOT");
    }

    public TopLevelBaseModuleStep getModuleStepImpl(String pModuleCode, String pStepCode) {
        LOG.logFinestEntering("getModuleStepImpl", pModuleCode, pStepCode);

        // getModule gives null when no module is cached under the code; that null is returned here
        // without looking further.
        CSSModule requestedModule = getModule(pModuleCode);
        if (requestedModule == null) {
            return null;
        }

        // orElseThrow without an argument throws NoSuchElementException when the module has no
        // step with pStepCode, unlike getModuleStep, which reports MetadataValidationException.
        ModuleStep requestedModuleStep = requestedModule.getModuleSteps().stream()
                .filter(s -> s.getCode().equals(pStepCode))
                .findFirst()
                .orElseThrow();

        // The implementation is keyed by the step's base module and base top-level step, not by
        // the requested codes, so several steps can share one cached implementation. For example,
        // base module "AP" and base step "PaymentTerms" give the key "AP-PaymentTerms".
        ModuleStepKey key = new ModuleStepKey(requestedModuleStep.getBaseModule(), requestedModuleStep.getBaseTopLevelStep());

        TopLevelBaseModuleStep step = getObjectCloneFromCache(TopLevelBaseModuleStep.class, key.toKeyString());
        if (step != null) {
            // The name is set on the copy only, so the shared cached implementation keeps its own
            // name.
            step.setName(requestedModuleStep.getName());
        }

        LOG.logFinestExiting("getModuleStepImpl", step);
        return step;
    }

    public CSSModule getModule(String pModuleCode) {
        String methodName = "getModule";
        LOG.logFinestEntering("getModule", pModuleCode);
        // A copy is returned, but the lookup first runs the populator on the cached module.
        CSSModule module = getObjectCloneFromCache(CSSModule.class, pModuleCode);

        LOG.logFinestExiting("getModule");
        return module;
    }

    private List<CSSModule> getModules() {
        // These are the cached instances themselves, not copies, and no populator runs on them.
        return new ArrayList<>(getCachedObjects(CSSModule.class).values());
    }

    public List<CSSModuleSummary> getModuleSummaries() {
        List<CSSModuleSummary> list = new ArrayList<>();

        for (CSSModule m : getModules()) {
            // Summaries are new objects that carry only six fields of each module.
            CSSModuleSummary s = new CSSModuleSummary();
            s.setCode(m.getCode());
            s.setName(m.getName());
            s.setCustom(m.isCustom());
            s.setDescription(m.getDescription());
            s.setLicenseArea(m.getLicenseArea());
            s.setRootGroupName(m.getRootGroupName());

            list.add(s);
        }

        return list;
    }

    private List<CSSModule> getModules(boolean pPreloadSteps) {
        String methodName = "getModules";
        LOG.logFinestEntering(methodName, pPreloadSteps);

        if (pPreloadSteps) {
            preloadModuleSteps();
        }

        List<CSSModule> out = getModules();
        LOG.logFinestExiting(methodName, out);
        return out;
    }

    private synchronized void preloadModuleSteps() {
        if (mModuleStepsEnsured){
            return;
        }
        
        // getModule is called only for its side effect: the populator runs on each cached module,
        // and the returned copy is discarded.
        getCachedObjects(CSSModule.class).keySet().forEach(moduleCode -> {
            try {
                getModule(moduleCode);
            } catch (MetadataReadException | MetadataMissingAttributesException ignored) {
                // Modules whose metadata cannot be read are skipped.
            }
        });
        mModuleStepsEnsured = true;
    }

    public List<ModuleStep> searchModuleSteps(String pSearchString) {
        // A null or blank search becomes "", which returns every step. Otherwise the trimmed,
        // lower-cased query is matched case-insensitively.
        String query = pSearchString == null ? "" : pSearchString.trim().toLowerCase();

        if (query.isEmpty()) {
            // The steps come from the cached modules, not from copies.
            return getModules(true).stream()
                    .flatMap(m -> m.getModuleSteps().stream())
                    .toList();
        }

        return getModules(true).stream()
                .flatMap(m -> m.getModuleSteps().stream()
                .filter(step -> {
                    String code = CoreUtils.toSafeLowerCase(step.getCode());
                    String name = CoreUtils.toSafeLowerCase(step.getName());
                    String description = CoreUtils.toSafeLowerCase(step.getDescription());

                    // A step matches when its code, name or description contains the query. For
                    // example, " Pay " becomes "pay" and matches a step whose code is
                    // "PaymentTerms".
                    return code.contains(query)
                            || name.contains(query)
                            || description.contains(query);
                })).toList();
    }

    public ModuleStep getModuleStep(String pModuleCode, String pStepCode) {
        String methodName = "getModuleStep";
        LOG.logFinestEntering("getModuleStep", new Object[]{pModuleCode, pStepCode});
        CSSModule module = getModule(pModuleCode);

        // Unlike getModuleStepImpl, a missing module here is an error rather than a null result.
        if (module == null){
            throw new MetadataValidationException(String.format("Module [%s] does not exist", pModuleCode));
        }

        ModuleStep requestedStep = module.getModuleSteps().stream()
                .filter(ms -> ms.getCode().equals(pStepCode))
                .findFirst().orElseThrow(()-> new MetadataValidationException(String.format("Module Step [%s] does not exist for Module [%s]", pStepCode, pModuleCode)));

        // The base top-level implementation is filled in only when the step lacks one.
        // getModuleStepImpl looks the module up again and returns its own renamed copy.
        if (requestedStep.getBaseTopLevelStepObject() == null) {
            TopLevelBaseModuleStep topLevelStep = getModuleStepImpl(module.getCode(), requestedStep.getCode());
            requestedStep.setBaseTopLevelStepObject(topLevelStep);
        }

        // The returned step belongs to a module copy, so setting its module code does not change
        // the cache.
        requestedStep.setModuleCode(module.getCode());
        LOG.logFinestExiting(methodName);
        return requestedStep;
    }

    public List<MigrationObject> getMigrationStep(String pModuleCode, String pStepCode) {
        String methodName = "getMigrationStep";
        LOG.logFinestEntering(methodName, new Object[]{pModuleCode, pStepCode});

        List<MigrationObject> list = new ArrayList<>();
        // The first object is looked up by the joined key, for example "AP-PaymentTerms" for
        // module "AP" and step "PaymentTerms".
        MigrationObject migrationObject = getObjectCloneFromCache(MigrationObject.class, new ModuleStepKey(pModuleCode, pStepCode).toKeyString());
        list.add(migrationObject);

        // The chain is followed while each object names a following migration. The first object is
        // always in the list, and the list keeps chain order.
        while (FlexCommonUtils.isNotEmpty(migrationObject.getFollowingMigrationName())) {
            migrationObject = migrationObject.getFollowingMigrationObject();
            list.add(migrationObject);
        }

        LOG.logFinestExiting(methodName, list);
        return list;
    }

    public EntityType getEntityType(String pEntityTypeCode) {
        String methodName = "getEntityType";
        LOG.logFineEntering("getEntityType", pEntityTypeCode);

        EntityType entityType = getObjectCloneFromCache(EntityType.class, pEntityTypeCode);
        LOG.logFineExiting("getEntityType", entityType);
        return entityType;
    }

    public List<EntityType> getEntityTypes() {
        // This reads the live map directly, with no copies and no populator. Stream.toList gives
        // an unmodifiable list. The EntityType map exists because its loader runs at construction.
        return (List<EntityType>) mCache.get(EntityType.class).values().stream().toList();
    }

    public RunOptionsGroup getRunOptionsByGroupCode(String pRunOptionsGroupCode) {
        String methodName = "getRunOptionsByGroupCode";
        LOG.logFinestEntering(methodName, pRunOptionsGroupCode);

        RunOptionsGroup runOptions = getObjectCloneFromCache(RunOptionsGroup.class, pRunOptionsGroupCode);
        LOG.logFinestExiting(methodName, runOptions);
        return runOptions;
    }

    public RunOptionsGroup getRunOptions() {
        return getRunOptionsByGroupCode("ROOT");
    }

    public UserPreferencesGroup getUserPreferencesGroupByCode(String pGroupCode) {
        String methodName = "getUserPreferencesGroupByCode";
        LOG.logFinestEntering(methodName, pGroupCode);

        UserPreferencesGroup userPreferences = getObjectCloneFromCache(UserPreferencesGroup.class, pGroupCode);
        LOG.logFinestExiting(methodName, userPreferences);
        return userPreferences;
    }

    public UserPreferencesGroup getUserPreferencesGroups() {
        return getUserPreferencesGroupByCode("ROOT");
    }

    public CSSPropertyDefinition getEnvironmentPropertyDefinitionByCode(String pEnvironmentPropertyCode) {
        String methodName = "getEnvironmentPropertyDefinitionByCode";
        LOG.logFinestEntering(methodName, pEnvironmentPropertyCode);

        // The environment property definition set is stored under CSSPropertyDefinition with the
        // fixed code "CSS_ENVIRONMENT_PROPERTY". The whole set is copied on each call before one
        // definition is picked from it.
        CSSPropertyDefinitionSet propertyDefinitionSet = getObjectCloneFromCache(CSSPropertyDefinition.class,
                "CSS_ENVIRONMENT_PROPERTY");
        CSSPropertyDefinition result = propertyDefinitionSet.getPropertyDefinitionMap().get(pEnvironmentPropertyCode);
        LOG.logFinestExiting(methodName, result);
        return result;
    }

    public CSSPropertyDefinitionSet getEnvironmentPropertyDefinitionSet() {
        String methodName = "getEnvironmentPropertyDefinitionSet";
        LOG.logFinestEntering(methodName);

        // Each call returns a fresh copy of the whole set.
        CSSPropertyDefinitionSet propertyDefinitionSet = getObjectCloneFromCache(CSSPropertyDefinition.class,
                "CSS_ENVIRONMENT_PROPERTY");
        LOG.logFinestExiting(methodName, propertyDefinitionSet);
        return propertyDefinitionSet;
    }

    public record ModuleStepKey(String moduleCode, String stepCode) {
        public String toKeyString() {
            // For example, ("AP", "PaymentTerms") becomes "AP-PaymentTerms".
            return String.format("%s-%s", moduleCode, stepCode);
        }

        public static ModuleStepKey fromKeyString(String pKey) {
            if (pKey == null) {
                // A null key becomes "", which splits into one part and is rejected below.
                pKey = "";
            }
            
            String[] parts = pKey.split("-");

            // Exactly two parts are required, so a code containing a hyphen cannot round-trip
            // through toKeyString and fromKeyString. For example, "AP-Pay-Terms" splits into three
            // parts and throws.
            if (parts.length != 2) {
                throw new MetadataValidationException(String.format("ModuleStep key must be in the format of <module code>-<step name>. Received %s. Example: AP-PaymentTerms", pKey));
            }

            // Both parts are trimmed, so " AP - PaymentTerms " yields ("AP", "PaymentTerms").
            String moduleCode = parts[0].trim();
            String stepCode = parts[1].trim();

            return new ModuleStepKey(moduleCode, stepCode);
        }
    }
}
