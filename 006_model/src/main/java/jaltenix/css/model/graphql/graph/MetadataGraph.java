/*
 * Serves GraphQL queries over plugin metadata: each handler resolves the PluginIntegration for an
 * application type through PluginIntegrationFactory and reads modules, steps, entity types, run
 * options or user preferences from its MetadataCache. Where an environment id is given, handlers
 * get a CSSEnvironmentDelegate from CSSEnvironmentCache, run live fetches through the plugin's
 * runStatement, and hand back the filled objects. Entity values are fetched as one task per pair
 * of entity type and environment through CSSAPIExecutor. SQL list data for run options and user
 * preferences is loaded on a shared five-thread pool. The code-name lookup builds one table per
 * application type from the same metadata calls.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.api.internal.AbstractAsyncAPICall;
import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.ModulesIterator;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.metadata.pojo.CSSModule;
import jaltenix.css.core.metadata.pojo.CSSModuleSummary;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleGroup;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.RunOption;
import jaltenix.css.core.metadata.pojo.RunOptionsGroup;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.core.metadata.pojo.listdata.CSSListDataSourceType;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.core.metadata.tokens.MetadataTokens;
import jaltenix.css.core.util.MetadataUtils;
import jaltenix.css.model.api.CurrentUserPermissionAPI;
import jaltenix.css.model.api.internal.CSSAPIExecutor;
import jaltenix.css.model.cache.CSSEnvironmentCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.environment.CSSEnvironmentDelegate;
import jaltenix.css.model.graphql.graph.pojo.MetadataDisplayNames;
import jaltenix.css.model.plugin.PluginIntegration;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.EntityValuesResponse;
import jaltenix.css.model.utils.CSSMetadataUtils;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.runoption.RunOptionsIterator;
import jaltenix.css.report.userpreferences.UserPreference;
import jaltenix.css.report.userpreferences.UserPreferencesGroup;
import jaltenix.css.report.userpreferences.UserPreferencesIterator;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * CSS Metadata specific graph.
 *
 */
public class MetadataGraph {

	/**
	 * Used only by getCodeNameLookups, to warn when one application type's metadata can't be read.
	 */
	private static final FlexLogger LOG = FlexLogger.getLogger(MetadataGraph.class.getName());
	
		/**
	 * Container for a Module and Module Step code
	 */
	public static class StepModule {
		/**
		 * Together the two codes name one module step; getStepEntityValues passes them to
		 * MetadataCache.getModuleStep as module code, then step code.
		 */
		private String mStepCode;
		private String mModuleCode;

		public String getStepCode() {
			return mStepCode;
		}

		public void setStepCode(String pStepCode) {
			mStepCode = pStepCode;
		}

		public String getModuleCode() {
			return mModuleCode;
		}

		public void setModuleCode(String pModuleCode) {
			mModuleCode = pModuleCode;
		}
		
	}

	/**
	 * Shared by every call to enrichRunOptions and enrichUserPreferences, so at most five
	 * list-data loads run on it at once across all requests. The threads are daemons so they don't
	 * keep the JVM running, and each is named with its thread id.
	 */
	private static final ExecutorService _executor = Executors.newFixedThreadPool(5, r -> {
		Thread t = new Thread(r);
		t.setName("metadata-graph-" + t.getId());
		t.setDaemon(true);
		return t;
	});


    @GQLQuery (name = "cssModules", description = "Get a flat list of CSSModules for a given application")
	public static List<CSSModuleSummary> getModules(CSSApplicationTypeEnum applicationType, Boolean withSteps) {
		// Reads the summaries straight from the plugin's metadata cache for the given application
		// type.
		return PluginIntegrationFactory.getInstance(applicationType).getMetadata().getModuleSummaries();
	}

	@GQLQuery (name = "cssModuleStep", description = "Get a CSS Module Step")
	public static ModuleStep getModuleStep(CSSApplicationTypeEnum applicationType, String moduleCode, String moduleStepCode) {
		MetadataCache cache = PluginIntegrationFactory.getInstance(applicationType).getMetadata();

		// Looks the step up by module code first, then by step code within that module.
		return cache.getModuleStep(moduleCode, moduleStepCode);
	}

	@GQLQuery (name = "cssModuleTree", description = "Get CSS Module tree for a given application")
	public static ModuleGroup getRootModuleGroup(CSSApplicationTypeEnum applicationType, Boolean withSteps) {
		// withSteps is passed through to the cache; getCodeNameLookups calls this with true
		// because it reads each module's steps.
		return PluginIntegrationFactory.getInstance(applicationType).getMetadata().getModuleGroups(withSteps);
	}

	@GQLQuery (name = "cssModule", description = "Get a CSS Module by the module code")
	public static CSSModule getModuleByCode(CSSApplicationTypeEnum applicationType, String moduleCode) {
		// Reads one module from the cache by its code.
		return PluginIntegrationFactory.getInstance(applicationType).getMetadata().getModule(moduleCode);
	}

	@GQLQuery (name = "cssFieldFilterValues", description = "Return a list of available field values for filtering")
	public static List<CSSListItem> getFieldFilterValues(CSSApplicationTypeEnum applicationType, Long environmentId, String moduleCode,
																					String topLevelStepCode, String fieldStepCode,
																					String fieldCode, @Nullable Map<String, Serializable> tokens) throws Exception {
		PluginIntegration plugin = PluginIntegrationFactory.getInstance(applicationType);

		// The field is found in three hops: the module step, then its top-level base step object,
		// then the field matched by both fieldStepCode and fieldCode.
		ModuleStep step = plugin.getMetadata().getModuleStep(moduleCode, topLevelStepCode);
		TopLevelBaseModuleStep stepImpl = step.getBaseTopLevelStepObject();
		ModuleStepField stepField = MetadataUtils.findStepField(stepImpl, fieldStepCode, fieldCode);
		CSSEnvironmentDelegate env = CSSEnvironmentCache.singleton().getCSSEnvironmentDelegate(environmentId);
		// When tokens are given, the map is changed in place. A missing or empty ENTITIES list
		// sets ENTITY_LIST_EMPTY to 1 and replaces ENTITIES with the one-item list "-99", so the
		// token never reaches the list query empty; otherwise ENTITY_LIST_EMPTY is 0. For example
		// {ENTITIES: []} becomes {ENTITIES: ["-99"], ENTITY_LIST_EMPTY: 1}, and {ENTITIES: ["A"]}
		// gains ENTITY_LIST_EMPTY: 0.
		if(tokens != null) {
			@SuppressWarnings("unchecked")
			List<String> entities = (List<String>) tokens.getOrDefault(MetadataTokenKey.ENTITIES.name(), new ArrayList<>());
			if(entities.isEmpty()) {
				tokens.put(MetadataTokenKey.ENTITY_LIST_EMPTY.name(),1);
				tokens.put(MetadataTokenKey.ENTITIES.name(), (Serializable) List.of("-99"));
			} else
				tokens.put(MetadataTokenKey.ENTITY_LIST_EMPTY.name(),0);
		}
		MetadataTokens metaTokens = new MetadataTokens(tokens);
		// The list data is fetched from the environment through the plugin's runStatement with the
		// replacement tokens, then copied into a new ArrayList.
		return new ArrayList<>(plugin.runStatement(()-> env.getFieldListData(step, stepField, metaTokens.getReplacementTokens())));
	}

	@GQLQuery(name = "cssEntityValuesForSteps")
	public static List<EntityValuesResponse> getStepEntityValues(CSSApplicationTypeEnum applicationType, List<StepModule> steps, List<Long> environmentIds) {
		MetadataCache metadata = PluginIntegrationFactory.getInstance(applicationType).getMetadata();
		//determine required entity types for steps
		Set<String> entityTypes = steps.stream().map(step -> {
			ModuleStep impl = metadata.getModuleStep(step.getModuleCode(), step.getStepCode());
			return impl.getEntityType();
		}).filter(Objects::nonNull).collect(Collectors.toSet());

		return getEntityValues(applicationType, new ArrayList<>(entityTypes), environmentIds);
	}

	@GQLQuery (name = "cssEntityValues", description = "Get the entity values for given entity codes and environments")
	public static List<EntityValuesResponse> getEntityValues(CSSApplicationTypeEnum applicationType, List<String> entityTypeCodes, List<Long> pEnvironmentIds) {
		PluginIntegration plugin = PluginIntegrationFactory.getInstance(applicationType);
		// One response per pair of entity type and environment, with entity codes outer and
		// environments inner: codes [A, B] with environments [1, 2] give (1, A), (2, A), (1, B),
		// (2, B). Empty input on either side gives an empty list and no fetches.
		List<EntityValuesResponse> results = entityTypeCodes.stream()
				.flatMap(entityCode -> pEnvironmentIds.stream()
						.map(envId -> new EntityValuesResponse(envId, entityCode))).toList();

		// Fills one response in place. An entity type missing from the plugin metadata records a
		// fetch error and leaves the values unset. Otherwise the environment's entities for that
		// type are read through runStatement, with tokens from an empty MetadataTokens.
		Consumer<EntityValuesResponse> fetch = ev -> {
			EntityType requestedType = plugin.getMetadata().getEntityType(ev.getEntityTypeCode());
			if (requestedType == null) {
				ev.setFetchError(String.format("Entity %s not found in plugin metadata", ev.getEntityTypeCode()));
				return;
			}
			CSSEnvironment cssEnv = CSSEnvironmentCache.singleton().getCSSEnvironmentDelegate(ev.getEnvironmentId());
			List<ModuleEntity> modEntities =  plugin.runStatement(()-> cssEnv.getEntities(requestedType, new MetadataTokens().getReplacementTokens()));
			ev.setEntityValues(modEntities);

		};
		// Each task runs in parallel on the API pool as the caller: an AbstractAsyncAPICall takes
		// the caller's profile where it is made, and clears the pool thread's context after.
		results.stream().map(ev -> new AbstractAsyncAPICall<Void>() {
			// The toList() step builds every call object on the request thread before the parallel
			// stream spreads the invoke calls, so each call takes the caller's profile rather than
			// a worker thread's.
			@Override
			protected Void callAPI() {
				// The response is captured from the outer stream, so the task writes its values
				// into the list this method returns.
				fetch.accept(ev);
				// callAPI must return a Void, so null is the only value it can give.
				return null;
			}
		}).toList().parallelStream().forEach(CSSAPIExecutor.singleton()::invoke);
		// The responses are filled in place by the tasks, and the list keeps the pair order built
		// above.
		return results;
	}

	/**
	 * Search the code of steps that match the search phrase
	 * @param applicationType the application whose metadata is searched
	 * @param moduleStepCode the search fragment to look for
	 * @return List of steps that match the search phrase
	 */
	@GQLQuery (name = "cssSearchModuleSteps", description = "Search modules that contain a given module step code")
	public static List<ModuleStep> cssSearchModuleSteps(CSSApplicationTypeEnum applicationType, String moduleStepCode) {
		MetadataCache metadata = PluginIntegrationFactory.getInstance(applicationType).getMetadata();
		// Delegates the match to the cache; how a fragment matches a step code is decided there.
		return metadata.searchModuleSteps(moduleStepCode);
	}

	@GQLQuery(name = "cssUserPreferenceTree", description = "Get CSS User Preference tree for a given application")
	public static UserPreferencesGroup getRootUserPreferencesGroup(CSSApplicationTypeEnum applicationType, @Nullable Long environmentId) {
		// Without an environment id the tree is returned as the cache gives it. With one, each
		// SQL-sourced preference gets its list values loaded from that environment first.
		final UserPreferencesGroup userPreferences = PluginIntegrationFactory.getInstance(applicationType).getMetadata().getUserPreferencesGroups();
		if(environmentId != null) {
			PluginIntegration plugin = PluginIntegrationFactory.getInstance(applicationType);
			CSSEnvironmentDelegate env = CSSEnvironmentCache.singleton().getCSSEnvironmentDelegate(environmentId);
			enrichUserPreferences(userPreferences, env, plugin);
		}
		return userPreferences;
	}

	@GQLQuery(name = "cssUserPreference", description = "Get a CSS User Preference by the user preference code")
	public static UserPreferencesGroup getUserPreferencesGroup(CSSApplicationTypeEnum applicationType, String userPreferenceCode, @Nullable Long environmentId) {
		// Same as the tree query, but for the one group whose code is userPreferenceCode.
		final UserPreferencesGroup userPreferences = PluginIntegrationFactory.getInstance(applicationType).getMetadata().getUserPreferencesGroupByCode(userPreferenceCode);
		if(environmentId != null) {
			PluginIntegration plugin = PluginIntegrationFactory.getInstance(applicationType);
			CSSEnvironmentDelegate env = CSSEnvironmentCache.singleton().getCSSEnvironmentDelegate(environmentId);
			enrichUserPreferences(userPreferences,env,plugin);
		}
		return userPreferences;
	}

    @GQLQuery(name="cssUserAvailableModules")
	public static Map<String, List<String>> getUserPermittedModules() {
		// Takes no arguments; the user whose permitted module codes are returned is determined
		// inside CurrentUserPermissionAPI.
		return new CurrentUserPermissionAPI().getPermittedModuleCodes();
	}

	@GQLQuery (name = "cssRunOptions", description = "Get CSS Run Options for a given application and environment id. The environment id will be used to fetch SQL list data if necessary.")
	public static RunOptionsGroup getRunOptions(CSSApplicationTypeEnum applicationType, @Nullable Long environmentId) {
		// With an environment id, run options whose list data comes from SQL have their values
		// evaluated against that environment before the group is returned.
		final RunOptionsGroup runOptions = PluginIntegrationFactory.getInstance(applicationType).getMetadata().getRunOptions();
		if (environmentId != null) {
            PluginIntegration plugin = PluginIntegrationFactory.getInstance(applicationType);
			CSSEnvironmentDelegate env = CSSEnvironmentCache.singleton().getCSSEnvironmentDelegate(environmentId);
			enrichRunOptions(runOptions, env, plugin);
		}
		return runOptions;
	}

	/**
	 * Provides a code-name lookup table for all plugin metadata
	 * @return List of code-name mappings
	 */
	@GQLQuery (name = "cssCodeNameLookups", description = "Get the CSS plugin code/display name lookup table")
	public static List<MetadataDisplayNames> getCodeNameLookups() {
		String methodName = "getCodeNameLookups";
		// Builds one MetadataDisplayNames per application type enum value, in parallel; the
		// ordered source and toList keep the enum's order in the result.
		return Arrays.stream(CSSApplicationTypeEnum.values()).parallel().map((appType) -> {
			MetadataDisplayNames response = new MetadataDisplayNames();
			try {
				// The type is set before any lookup that can fail, so a response skipped in the
				// catch block still names its application type, along with any fields set before
				// the failure.
				response.setApplicationType(appType);
				response.setEntities(CSSMetadataUtils.getEntityTypeCodes(appType));
				response.setRunOptions(CSSMetadataUtils.getRunOptionCodes(appType));
				response.setUserPreferences(CSSMetadataUtils.getUserPreferenceCodes(appType));
				ModuleGroup moduleGroup = getRootModuleGroup(appType, true);
				Map<String, String> moduleLookups = new HashMap<>();
				// Keyed by a step's module code, then its step code, to its name: module M with
				// step S1 named "Load" yields {M: {S1: "Load"}}. Modules with an empty code stay
				// out of moduleLookups, and steps with an empty code are skipped.
				Map<String, Map<String, String>> stepLookups = new HashMap<>();

				// Runnable::run executes each module's task on the calling thread
				new ModulesIterator(moduleGroup).onEach(module -> CompletableFuture.runAsync(() -> {
					if(FlexCommonUtils.isNotEmpty(module.getCode())) {
						moduleLookups.put(module.getCode(), module.getName());
					}
					if(FlexCommonUtils.isNotEmpty(module.getModuleSteps())) {
						module.getModuleSteps().stream().filter((moduleStep) -> FlexCommonUtils.isNotEmpty(moduleStep.getCode())).forEach((step) -> stepLookups.computeIfAbsent(step.getModuleCode(), (k) -> new HashMap<>()).put(step.getCode(), step.getName()));
					}
				}, Runnable::run));
				response.setModules(moduleLookups);
				response.setSteps(stepLookups);
			} catch (FlexFrameworkException ffe) {
				// Only FlexFrameworkException is caught, so other exceptions still fail the whole
				// query.
				LOG.logWarning(methodName, "Skipping name codes for plugin {0}", ffe, appType);
			}
			return response;
        }).toList();
	}

	private static void enrichRunOptions(RunOptionsGroup pRunOptions, CSSEnvironmentDelegate pEnvironment, PluginIntegration pPlugin) {
		// Each run option becomes a task on the shared pool. The checked environment exceptions
		// are wrapped in FlexRuntimeException because a Runnable passed to runAsync can't throw
		// them.
		new RunOptionsIterator(pRunOptions).asyncOnEach(option -> CompletableFuture.runAsync(() -> {
            try {
                populateRunOptionListData(option, pEnvironment, pPlugin);
            } catch (EnvironmentFetchingException | EnvironmentConnectionException pE) {
                throw new FlexRuntimeException(pE);
            }
        }, _executor));
	}

	private static void enrichUserPreferences(UserPreferencesGroup pUserPreferencesGroup, CSSEnvironmentDelegate pEnvironment, PluginIntegration pPlugin) {
		// Same scheme as enrichRunOptions, applied to each user preference in the group.
		new UserPreferencesIterator(pUserPreferencesGroup).asyncOnEach(option -> CompletableFuture.runAsync(() -> {
			try {
				populateUserPreferenceListData(option, pEnvironment, pPlugin);
			} catch (EnvironmentFetchingException | EnvironmentConnectionException pE) {
				throw new FlexRuntimeException(pE);
			}
		}, _executor));
	}

	private static void populateRunOptionListData(RunOption pRunOption, CSSEnvironmentDelegate pEnvironment, PluginIntegration pPlugin) throws EnvironmentFetchingException, EnvironmentConnectionException {
		// Only options with a list data definition whose source type is Sql are touched; other
		// options keep their definition as it is. The LOV SQLs are evaluated in the environment
		// through runStatement. The items are sorted by label ascending (labels "b", "a" come out
		// "a", "b") and replace the definition's static values.
		if(pRunOption.getListDataDefinition() != null) {
			if(FlexCommonUtils.areEqual(CSSListDataSourceType.Sql, pRunOption.getListDataDefinition().getSourceType())) {
				pRunOption.getListDataDefinition().setStaticValues(pPlugin.runStatement(()-> new ArrayList<>(pEnvironment.evalListData(pRunOption.getListDataDefinition().getLovSqls())).stream().sorted(Comparator.comparing(CSSListItem::getLabel)).toList()));
			}
		}
	}

	private static void populateUserPreferenceListData(UserPreference pUserPreference, CSSEnvironmentDelegate pEnvironment, PluginIntegration pPlugin) throws EnvironmentFetchingException, EnvironmentConnectionException {
		// Mirrors populateRunOptionListData for a user preference: only SQL-sourced list data is
		// evaluated and sorted by label before being stored as static values.
		if(pUserPreference.getListDataDefinition() != null) {
			if(FlexCommonUtils.areEqual(CSSListDataSourceType.Sql, pUserPreference.getListDataDefinition().getSourceType())) {
				pUserPreference.getListDataDefinition().setStaticValues(pPlugin.runStatement(()-> new ArrayList<>(pEnvironment.evalListData(pUserPreference.getListDataDefinition().getLovSqls())).stream().sorted(Comparator.comparing(CSSListItem::getLabel)).toList()));
			}
		}
	}
}
