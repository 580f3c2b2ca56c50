package jaltenix.css.model.graphql.debug;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.pojo.CSSListDataSql;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.plugin.PluginIntegration;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.AdhocRequestPojo;
import jaltenix.css.report.orchestration.ProcessOrchestrator;
import jaltenix.css.report.orchestration.ProcessOrchestratorInput;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.datafetching.datastore.memory.MemoryDataRecordStore;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.sql.ModuleStepSQLBuilder;
import jaltenix.css.report.process.sql.adapter.OracleSQLAdapter;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

public class DebugGraph {

  private static final FlexLogger LOG = FlexLogger.getLogger(DebugGraph.class.getName());

  /**
   * The result maps each root module step code to an insertion-ordered map of base step code to
   * the SQL strings rendered for it, in the order getData produced them. It throws
   * UnsupportedOperationException before doing any work when debugging is not allowed.
   */
  @GQLQuery(name = "debugSQL")
  public static Map<String, Map<String, List<String>>> getStepSql(AdhocRequestPojo input) {

    LicenseCache cache = LicenseCache.singleton();
    if (!cache.isDebugAllowed()) {
      throw new UnsupportedOperationException();
    }

    ProcessOrchestratorInput orchInput = new ProcessOrchestratorInput();
    orchInput.setRunType(input.getRunType());
    orchInput.setModuleSteps(input.getSteps());

    // Option keys are strings, and any key that is not a RunOptionEnum constant makes valueOf
    // throw, so that entry is skipped silently. For example, a key "FOO" with no matching constant
    // is dropped. When the request has no options, no run options are set at all.
    if (FlexCommonUtils.isNotEmpty(input.getRunOptions())) {
      Map<RunOptionEnum, Serializable> orchOptions = new HashMap<>();
      input.getRunOptions().forEach((key, value) -> {
        try {
          orchOptions.put(RunOptionEnum.valueOf(key), value);
        } catch (Throwable e) {
          //Ignore
        }
      });

      orchInput.setRunOptions(orchOptions);
    }

    // Records are kept in memory, since nothing is persisted for a debug run.
    orchInput.setDataRecordStoreFactory(MemoryDataRecordStore::new);

    //Provide dummy entities when none were given
    if (FlexCommonUtils.isEmpty(input.getEntities())) {
      // Map.of yields an immutable map of nine fixed entity type names, each holding one
      // placeholder entity. Entity types outside this list get no entities.
      orchInput.setEntities(Map.of(
          "BusinessUnit", List.of(new ModuleEntity("TEMP_ENTITY", "TEMP_ENTITY")),
          "AssetBook", List.of(new ModuleEntity("TEMP_ENTITY", "TEMP_ENTITY")),
          "ChartOfAccounts", List.of(new ModuleEntity("TEMP_ENTITY", "TEMP_ENTITY")),
          "ConfigurationOwner", List.of(new ModuleEntity("TEMP_ENTITY", "TEMP_ENTITY")),
          "CostOrganization", List.of(new ModuleEntity("TEMP_ENTITY", "TEMP_ENTITY")),
          "InventoryOrganization", List.of(new ModuleEntity("TEMP_ENTITY", "TEMP_ENTITY")),
          "Ledger", List.of(new ModuleEntity("TEMP_ENTITY", "TEMP_ENTITY")),
          "LegislativeDataGroup", List.of(new ModuleEntity("TEMP_ENTITY", "TEMP_ENTITY")),
          "Subledger", List.of(new ModuleEntity("TEMP_ENTITY", "TEMP_ENTITY"))
      ));
    } else {
      orchInput.setEntities(input.getEntities());
    }

    // The map is written from getData and read after the run. Writes are wrapped in synchronized
    // on this map, so concurrent getData calls, if any, cannot corrupt the HashMap.
    Map<String, Map<String, List<String>>> sqlStrings = new HashMap<>();
    orchInput.setDataSources(List.of(new CSSEnvironment("SQLEnv", Collections.emptyMap()) {
      @Override
      public Integer getTotalCount(ModuleStepFetchContext pFetchContext)
          throws EnvironmentConnectionException, EnvironmentFetchingException {
        // Gives a fixed count of 1 for any context, matching the single record that getData
        // returns.
        return 1;
      }

      @Override
      public Stream<DataRecord> getData(ModuleStepFetchContext pFetchContext) {
        // The builder is used only to render the SQL text; nothing is executed.
        ModuleStepSQLBuilder sqlBuilder = new ModuleStepSQLBuilder(new OracleSQLAdapter(), pFetchContext, this)
            .withReplacementTokens(pFetchContext.getReplacementTokens());

        synchronized (sqlStrings) {
          // For example, fetching base step "B" under a parent context whose root step is "A"
          // appends B's SQL to sqlStrings["A"]["B"]. The LinkedHashMap keeps base steps in the
          // order they first appear.
          sqlStrings.computeIfAbsent(getRootModuleStepCode(pFetchContext), k -> new LinkedHashMap<>())
              .computeIfAbsent(pFetchContext.getBaseModuleStep().getCode(), k -> new ArrayList<>())
              .add(sqlBuilder.getSQLString());
        }

        return Stream.of(new DataRecord(pFetchContext.getBaseModuleStep()));
      }

      // Follows parent contexts recursively to the topmost one and uses that context's module step
      // code, not its base step code.
      private String getRootModuleStepCode(ModuleStepFetchContext pFetchCtx) {
        if (pFetchCtx.getParentContext() != null) {
          return getRootModuleStepCode(pFetchCtx.getParentContext());
        }

        return pFetchCtx.getModuleStep().getCode();
      }

      // This and the remaining overrides answer with null, empty collections, false or an empty
      // string, so the run performs no real lookups of dates, translations, entities, lists,
      // conditions, languages or raw SQL.
      @Override
      public CSSDataSource.DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField pField) {
        return null;
      }

      @Override
      public Map<String, Serializable> getTranslationData(SqlTranslationProcessConfig pSql,
          Map<String, String> pReplacementTokens) {
        return new HashMap<>();
      }

      @Override
      public List<ModuleEntity> getEntities(EntityType pEntityType, Map<String, String> pReplacementTokens) {
        return List.of();
      }

      @Override
      public Set<CSSListItem> getFieldListData(ModuleStep pModuleStep, ModuleStepField pField,
          Map<String, String> pReplacementTokens) {
        return Set.of();
      }

      @Override
      public Set<CSSListItem> evalListData(List<CSSListDataSql> pLovSqls) {
        return Set.of();
      }

      @Override
      public boolean checkConditionExists(SQLCheckExistsConditionConfig pConfig) {
        return false;
      }

      @Override
      public String getLanguageDisplayName(String pLanguage) {
        return "";
      }

      @Override
      public <T> List<T> fetchDataForSql(String pSql, Function<Map<String, Object>, T> pRowMapper)
          throws EnvironmentConnectionException, EnvironmentFetchingException {
        return List.of();
      }
    }));

    // The plugin is chosen by the request's application type, and its metadata drives which SQL
    // gets built.
    submitRun(PluginIntegrationFactory.getInstance(input.getApplicationType()), orchInput);
    return sqlStrings;
  }

  /**
   * The orchestrator is created and run inside the plugin's runStatement with the plugin's
   * metadata. The callable returns null because only the SQL captured during the run matters.
   */
  private static void submitRun(PluginIntegration pPlugin, ProcessOrchestratorInput pInput) {
    pPlugin.runStatement(() -> {
      ProcessOrchestrator orch = new ProcessOrchestrator(
          pPlugin.getMetadata(),
          pInput);

      orch.run();
      return null;
    });
  }
}
