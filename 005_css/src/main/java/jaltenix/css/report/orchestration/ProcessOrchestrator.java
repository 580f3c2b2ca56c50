/*
 * Turns a ProcessOrchestratorInput into a configured ModuleStepProcessor and runs it. The
 * constructor removes duplicate requested module steps by writing a filtered list back into the
 * shared input object. Each run() call then builds process groups from the steps and entities,
 * picks output document managers by run type, resolves run options, and registers managers, run
 * options, a progress logger and any added instruments on a new processor. A run-option resolver
 * or extra instruments must be supplied before run(), because they are only read while the
 * processor is being built.
 */
package jaltenix.css.report.orchestration;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.util.BaselineFilename;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.instrumentation.IProcessInstrumentation;
import jaltenix.css.report.instrumentation.InstrumentationHandler;
import jaltenix.css.report.instrumentation.impl.ProgressLogger;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.OutputDocumentType;
import jaltenix.css.report.output.document.interfaces.IDocSectioned;
import jaltenix.css.report.output.document.interfaces.IDocSingleRow;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.manager.OutputDocumentManager;
import jaltenix.css.report.output.manager.OutputDocumentSet;
import jaltenix.css.report.output.manager.filter.ModuleStepOutputFilter;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.output.manager.strategy.baseline.BaselineDataStrategy;
import jaltenix.css.report.output.manager.strategy.baseline.BaselineIndexStrategy;
import jaltenix.css.report.output.manager.strategy.baseline.BaselineLogStrategy;
import jaltenix.css.report.output.manager.strategy.report.comparison.EntityComparisonStrategy;
import jaltenix.css.report.output.manager.strategy.report.comparison.EnvironmentComparisonStrategy;
import jaltenix.css.report.output.manager.strategy.report.singleenvironment.PlanDownloadSingleRowReportStrategy;
import jaltenix.css.report.output.manager.strategy.report.singleenvironment.SingleEnvReportStrategy;
import jaltenix.css.report.output.manager.strategy.report.singleenvironment.SingleRowReportStrategy;
import jaltenix.css.report.process.ModuleStepProcessor;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.process.input.filter.StepFiltersInput;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import static jaltenix.css.report.orchestration.RunOptionEnum.CONFIG_PLAN_DOWNLOAD_DATA_REPORT;
import static jaltenix.css.report.orchestration.RunOptionEnum.CREATED_UPDATED_AFTER_SPECIFIC_DATE;
import static jaltenix.css.report.orchestration.RunOptionEnum.CREATED_UPDATED_AFTER_SPECIFIC_DATE_TIME;
import static jaltenix.css.report.orchestration.RunOptionEnum.SHOW_DEACTIVATED_DATA;
import static jaltenix.css.report.orchestration.RunOptionEnum.SHOW_PARENT_DATA_ON_ALL_RECORDS;
import static jaltenix.css.report.orchestration.RunOptionEnum.SHOW_SEEDED_DATA;
import static jaltenix.css.report.orchestration.RunOptionEnum.SINGLE_ROW_FORMAT;
import static jaltenix.css.report.orchestration.RunOptionEnum.UPDATED_BEFORE_SPECIFIC_DATE;
import static jaltenix.css.report.orchestration.RunOptionEnum.UPDATED_BEFORE_SPECIFIC_DATE_TIME;
import static jaltenix.css.report.orchestration.RunOptionEnum.WIDESCREEN_HTML;
import static jaltenix.css.report.orchestration.RunOptionEnum.WIDESCREEN_OUTPUT;
import static jaltenix.css.report.output.document.OutputDocumentType.HTML;
import static jaltenix.css.report.output.document.OutputDocumentType.XML;
import static jaltenix.ff.common.core.utils.FlexCommonUtils.isEmpty;

public class ProcessOrchestrator {
  private static final FlexLogger LOG = FlexLogger.getLogger(ProcessOrchestrator.class.getName());
  private final MetadataCache mMetadataCache;
  private final ProcessOrchestratorInput mInput;
  /**
   * Instruments are registered last, after the ProgressLogger, in the order they were added, and
   * only when run() builds a processor.
   */
  private final List<IProcessInstrumentation> mAdditionalInstrumentation = new ArrayList<>();
  /**
   * A default resolver is used unless withRunOptionResolver supplies a non-null replacement.
   */
  private RunOptionResolver mRunOptionResolver = new RunOptionResolver();

  public ProcessOrchestrator(MetadataCache pMetadataCache, ProcessOrchestratorInput pInput) {
    mMetadataCache = pMetadataCache;
    mInput = pInput;
    // Deduplication happens here, once, so every later method sees the filtered step list; a null
    // step list fails here with a NullPointerException from forEach.
    validateInput();
  }

  /**
   * A null argument is ignored and the current resolver is kept; returning this allows chaining
   * right after construction.
   */
  public ProcessOrchestrator withRunOptionResolver(RunOptionResolver pRunOptionResolver) {
    if (pRunOptionResolver != null)
      mRunOptionResolver = pRunOptionResolver;

    return this;
  }

  public void addInstrumentation(IProcessInstrumentation pInstrument) {
    mAdditionalInstrumentation.add(pInstrument);
  }

  /**
   * The first occurrence of each key is kept and input order is preserved, so later entries with
   * the same key are dropped and logged, not rejected.
   */
  private void validateInput() {
    final String methodName = "validateInput";
    Set<String> requestedSteps = new HashSet<>();
    List<PluginStepInput> validSteps = new ArrayList<>();
    mInput.getModuleSteps().forEach(step -> {
      ModuleStep modStep = mMetadataCache.getModuleStep(step.getModuleCode(), step.getModuleStepCode());
      // Two different step codes count as duplicates when they resolve to the same base module,
      // base top-level step and baseline identifier; a null part still forms a key such as
      // "M-S-null", since String.format writes null as "null".
      String key = String.format("%s-%s-%s", modStep.getBaseModule(), modStep.getBaseTopLevelStep(), modStep.getBaselineAdditionalIdentifier());
      if (!requestedSteps.contains(key)) {
        requestedSteps.add(key);
        validSteps.add(step);
      } else {
        LOG.logInfo(methodName, "Step {0} is duplicated. Skipping duplicate entries.", new Object[]{key});
      }
    });
    mInput.setModuleSteps(validSteps);
  }

  /**
   * Every entity-bound step needs entities listed under its own entity type key; one empty list
   * for any such step aborts the whole run before a processor is built.
   */
  private void validateEntities(List<ModuleStep> pEntitySteps) {
    for (ModuleStep entityStep : pEntitySteps) {
      final String entityType = entityStep.getEntityType();
      if (FlexCommonUtils.isEmpty(mInput.getEntities().get(entityType)))
        throw new IllegalArgumentException(String.format("No entities found for step %s. Expected %s", entityStep.getName(), entityType));
    }
  }

  /**
   * A new processor is built on every call, so changes to the input or the resolver between calls
   * take effect on the next run.
   */
  public void run() throws FlexCheckedException {
    toProcessor().run();
  }

  private ModuleStepProcessor toProcessor() {
    // Process groups are built first, so entity validation and missing top-level step errors are
    // thrown before any output manager or run option is created.
    ModuleStepProcessorInput processorInput = new ModuleStepProcessorInput(createProcessGroups(), mInput.getDataSources(), mInput.getRunType().getDisplayName(), mInput.getEntities());
    processorInput.withMaxParallelSteps(mInput.getMaxParallelSteps());
    processorInput.withRecordStoreFactory(mInput.getDataRecordStoreFactory());
    ModuleStepProcessor processor = new ModuleStepProcessor(processorInput);

    // The same resolved list is passed to the output strategies, used to modify the managers and
    // registered as instrumentation.
    List<? extends OutputRunOption> runOptions = mRunOptionResolver.resolve(mInput);
    List<OutputDocumentManager<?>> allManagers = new ArrayList<>();
    // The managers are copied into allManagers so that run options can add, remove or replace
    // managers in modifyOutputManagers. The resulting list is registered with the processor
    // after the run options have modified it.
    List<OutputDocumentManager<?>> managers = createOutputManagers(mInput.getOutputDocSet(), runOptions, createOutputConfiguration());
    allManagers.addAll(managers);

    // Run options may add, remove or replace entries in allManagers here; only what remains
    // afterwards is registered with the processor.
    new InstrumentationHandler<>(runOptions).notify(opt -> opt.modifyOutputManagers(allManagers));
    allManagers.forEach(processor::addInstrumentation);
    runOptions.forEach(processor::addInstrumentation);

    processor.addInstrumentation(new ProgressLogger());
    mAdditionalInstrumentation.forEach(inst -> processor.addInstrumentation(inst));
    return processor;
  }

  /**
   * The title is cleaned before use: every occurrence of each data source name is removed, each
   * "Configuration" becomes "Application Configuration", and the result is trimmed. Example: "DEV
   * Configuration" with source "DEV" becomes " Configuration", then "Application Configuration". A
   * null title leaves the configuration's title unset.
   */
  private OutputConfiguration createOutputConfiguration() {
    final OutputConfiguration config = new UserOutputConfiguration(mInput.getOutputPreferences());
    String outputTitle = mInput.getOutputTitle();
    if (outputTitle != null) {
      for (final CSSDataSource ds : mInput.getDataSources()) {
        outputTitle = outputTitle.replace(ds.getName(), "");
      }
      outputTitle = outputTitle.replace("Configuration", "Application Configuration");
      config.setOutputTitle(outputTitle.trim());
    }

    return config;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private List<OutputDocumentManager<?>> createOutputManagers(OutputDocumentSet pOutputDocSet, List<? extends OutputRunOption> pRunOptions, OutputConfiguration pOutputConfiguration) {
    // With no output document set, no managers are created, but the processor is still built and
    // run.
    if (pOutputDocSet == null)
      return Collections.emptyList();

    return switch (mInput.getRunType()) {
      case SINGLE_ENVIRONMENT -> List.of(new OutputDocumentManager(pOutputDocSet, getSingleEnvironmentStrategy(pOutputDocSet, pRunOptions), pOutputConfiguration));
      case COMPARE_ENVIRONMENT -> List.of(new OutputDocumentManager(pOutputDocSet, new EnvironmentComparisonStrategy(pRunOptions), pOutputConfiguration));
      case COMPARE_ENTITY -> List.of(new OutputDocumentManager(pOutputDocSet, new EntityComparisonStrategy(pRunOptions), pOutputConfiguration));
      // Baseline and plan runs need at least one module step, because the first step's module code
      // names every data file and the index file; an empty step list fails at get(0).
      case BASELINE, PLAN -> {
        final PluginStepInput firstModStep = mInput.getModuleSteps().get(0);

        /* One data document per module step; duplicates were removed in validateInput. */
        List<OutputDocumentManager<?>> baselineDocs = new ArrayList<>(mInput.getModuleSteps().stream().map(pluginStep -> {
          final ModuleStep moduleStep = mMetadataCache.getModuleStep(pluginStep.getModuleCode(), pluginStep.getModuleStepCode());

          // Each data manager writes its own document set and filters output to its own module
          // step; the strategy flag is true only when a request name is set and contains "CSS1".
          return new OutputDocumentManager<>(new OutputDocumentSet<>(pOutputDocSet.getOutputDocumentType(), new BaselineFilename(firstModStep.getModuleCode(), moduleStep).getName(), pOutputDocSet.getParentDirectory()),
            new BaselineDataStrategy(pRunOptions, mInput.getRequestName() != null && mInput.getRequestName().contains("CSS1")), pOutputConfiguration, new ModuleStepOutputFilter(pluginStep.getModuleCode(), pluginStep.getModuleStepCode()));
        }).toList());

        // The HTML log and the XML index are appended after all per-step data managers and use
        // fixed document types, whatever type the requested set has.
        baselineDocs.addAll(List.of(
          new OutputDocumentManager<>(new OutputDocumentSet<>(HTML, getBaselineLogFileName(), pOutputDocSet.getParentDirectory()), new BaselineLogStrategy(pRunOptions), pOutputConfiguration),
          new OutputDocumentManager<>(new OutputDocumentSet<>(XML, firstModStep.getModuleCode(), pOutputDocSet.getParentDirectory()), new BaselineIndexStrategy(pRunOptions), pOutputConfiguration)
        ));

        yield baselineDocs;
      }
      // MIGRATION yields an empty list, so no managers are created for that run type.
      case MIGRATION -> Collections.emptyList();
    };
  }

  /**
   * The change summary is captured when any of the four date run options is present, whatever its
   * value. Single-row strategies are chosen only when SINGLE_ROW_FORMAT is Boolean.TRUE and the
   * document class implements IDocSingleRow; otherwise a warning is logged and the sectioned
   * single-environment strategy is used.
   */
  private OutputStrategy<IPresentationalDoc> getSingleEnvironmentStrategy(OutputDocumentSet<?> pOutputDocSet, List<? extends OutputRunOption> pRunOptions) {
    final String methodName = "getSingleEnvironmentStrategy";
    boolean captureChangeSummary = mInput.getRunOptions().get(CREATED_UPDATED_AFTER_SPECIFIC_DATE) != null ||
      mInput.getRunOptions().get(CREATED_UPDATED_AFTER_SPECIFIC_DATE_TIME) != null ||
      mInput.getRunOptions().get(UPDATED_BEFORE_SPECIFIC_DATE) != null ||
      mInput.getRunOptions().get(UPDATED_BEFORE_SPECIFIC_DATE_TIME) != null;
    if (Boolean.TRUE.equals(mInput.getRunOptions().get(SINGLE_ROW_FORMAT))) {
      if (IDocSingleRow.class.isAssignableFrom(pOutputDocSet.getOutputDocumentType().getDocClass())) {
        boolean showParentData = Boolean.TRUE.equals(mInput.getRunOptions().get(SHOW_PARENT_DATA_ON_ALL_RECORDS));
        // Within single-row output, the plan-download variant applies only when
        // CONFIG_PLAN_DOWNLOAD_DATA_REPORT is Boolean.TRUE.
        if (Boolean.TRUE.equals(mInput.getRunOptions().get(CONFIG_PLAN_DOWNLOAD_DATA_REPORT)))
          return new PlanDownloadSingleRowReportStrategy(showParentData, pRunOptions, captureChangeSummary);

        return new SingleRowReportStrategy(showParentData, pRunOptions, captureChangeSummary);
      }

      LOG.logWarning(methodName, "Single row format chosen but document {0} does not support it.", new Object[]{pOutputDocSet.getOutputDocumentType()});
    }

    // HTML documents read WIDESCREEN_HTML and every other type reads WIDESCREEN_OUTPUT; a missing
    // or non-Boolean value means no widescreen.
    boolean isWidescreen = HTML == pOutputDocSet.getOutputDocumentType() ? Boolean.TRUE.equals(mInput.getRunOptions().get(WIDESCREEN_HTML)) : Boolean.TRUE.equals(mInput.getRunOptions().get(WIDESCREEN_OUTPUT));
    return new SingleEnvReportStrategy(pRunOptions, isWidescreen, captureChangeSummary);
  }

  private String getBaselineLogFileName() {
    // The name is limited to 241 characters, which leaves room for the "-log" suffix and a
    // 10-character margin within 255.
    String logFileName = CoreUtils.sanitizeFilename(mInput.getRequestName(), 255 - "-log".length() - 10);
    String target = "Configuration";
    // Only the last "Configuration" is replaced. Example: "Prod Configuration" becomes "Prod
    // Baseline", and the method returns "Prod Baseline-log".
    int index = logFileName.lastIndexOf(target);
    if (index != -1)
      logFileName = logFileName.substring(0, index) + "Baseline" + logFileName.substring(index + target.length());

    return logFileName + "-log";
  }

  /**
   * Unlike a direct cache lookup, this throws when the step has no base top-level step object;
   * createProcessGroup depends on that object being present.
   */
  private ModuleStep getModuleStep(String pModuleCode, String pModuleStepCode) {
    ModuleStep modStep = mMetadataCache.getModuleStep(pModuleCode, pModuleStepCode);
    if (modStep.getBaseTopLevelStepObject() == null)
      throw new FlexRuntimeException("Top Level step not found: " + pModuleStepCode);

    return modStep;
  }

  /**
   * Groups are built in one of three layouts. For a sectioned document type there is one group per
   * step. For entity comparison there is one group per entity type. Otherwise there is one general
   * group plus one group per entity. Entity groups follow the insertion order of the input's
   * entity map. Example: entities {"ORG": [A, B]} with one ORG step give groups "A" and "B" in the
   * default layout, and one group "A / B" in comparison.
   */
  private List<ProcessGroup> createProcessGroups() {
    List<ProcessGroup> processGroups = new ArrayList<>();

    /* Convert step filter inputs to module steps. */
    List<ModuleStep> allModuleSteps = mInput.getModuleSteps().stream().map(moduleStep -> getModuleStep(moduleStep.getModuleCode(), moduleStep.getModuleStepCode())).toList();

    /* Steps not associated to entities. */
    List<ModuleStep> generalModuleSteps = allModuleSteps.stream().filter(m -> m.getEntityTypeObject() == null).toList();

    /* Steps that are associated to entities. */
    List<ModuleStep> entityModuleSteps = allModuleSteps.stream().filter(m -> m.getEntityTypeObject() != null).toList();
    // Entity lists are checked before any branch, so every run type needs entities for its
    // entity-bound steps.
    validateEntities(entityModuleSteps);

    if (mInput.getOutputDocSet() != null && IDocSectioned.class.isAssignableFrom(mInput.getOutputDocSet().getOutputDocumentType().getDocClass())) {
      /* Sectioned documents get one process group per module step. */
      if (!generalModuleSteps.isEmpty())
        generalModuleSteps.forEach(gms -> processGroups.add(createProcessGroup(gms.getName(), List.of(gms), Collections.emptyList())));

      // Entity types with no matching steps produce no group, because createProcessGroup returns
      // null for an empty step list.
      mInput.getEntities().forEach((entityType, entities) -> {
        List<ModuleStep> entityTypeSteps = entityModuleSteps.stream().filter(entityStep -> entityStep.getEntityType().equals(entityType)).toList();
        for (ModuleStep entityStep : entityTypeSteps) {
          ProcessGroup group = createProcessGroup(entityStep.getName(), List.of(entityStep), entities);
          if (group != null)
            processGroups.add(group);
        }
      });
    } else if (mInput.getRunType() == CSSRunTypeEnum.COMPARE_ENTITY) {

      // Entity comparison without a sectioned document needs at least one entity-bound step; the
      // check happens only in this branch.
      if (entityModuleSteps.isEmpty())
        throw new FlexRuntimeException("No entity steps found for entity comparison");

      // This branch builds ProcessGroup directly, so the per-step filters and overrides added in
      // createProcessGroup are not applied here, and a type without steps still gets a group with
      // an empty step list.
      mInput.getEntities().forEach((entityType, entities) -> processGroups.add(new ProcessGroup(entities.stream().map(ModuleEntity::getName).collect(Collectors.joining(" / ")),
        entityModuleSteps.stream().filter(entityStep -> entityStep.getEntityType().equals(entityType)).map(ProcessGroupStep::new).toList(), entities)));
    } else {
      // General steps share one group whose entity is GENERAL_PROCESS_ENTITY, so they pass through
      // the entity-aware constructor below.
      if (!generalModuleSteps.isEmpty())
        processGroups.add(createProcessGroup(ProcessGroup.GENERAL_PROCESS_ENTITY.getName(), generalModuleSteps, List.of(ProcessGroup.GENERAL_PROCESS_ENTITY)));

      mInput.getEntities().forEach((entityType, entities) -> {
        for (ModuleEntity entity : entities) {
          ProcessGroup group = createProcessGroup(entity.getName(), entityModuleSteps.stream().filter(entityStep -> entityStep.getEntityType().equals(entityType)).toList(), List.of(entity));
          if (group != null)
            processGroups.add(group);
        }
      });
    }

    return processGroups;
  }

  @Nullable
  private ProcessGroup createProcessGroup(String pName, List<ModuleStep> pModuleSteps, List<ModuleEntity> pEntities) {
    // A null return means "no group"; callers must check for it before adding.
    if (isEmpty(pModuleSteps))
      return null;

    List<ProcessGroupStep> processSteps = pModuleSteps.stream().map(moduleStep -> {
      // Each ModuleStep is matched back to its requested input by module code and step code. The
      // first match wins, and no match throws NoSuchElementException.
      PluginStepInput stepInput = mInput.getModuleSteps().stream().filter(s -> s.getModuleStepCode().equals(moduleStep.getCode()) && s.getModuleCode().equals(moduleStep.getModuleCode())).findFirst().orElseThrow();

      /* Create Step Filters. */
      StepFiltersInput filters = new StepFiltersInput(stepInput.getStandardFilters(),stepInput.getUserFilters());

      // Clearing the sub-steps alters the ModuleStep object held in this step list, so only the
      // top-level records are processed for it.
      if (stepInput.isParentRecordOnly())
        moduleStep.getBaseTopLevelStepObject().setSubSteps(null);

      // Per-step overrides are passed as four fixed run-option keys, and filters are keyed by the
      // step's own code.
      return new ProcessGroupStep(moduleStep, Map.of(moduleStep.getCode(), filters), stepInput.isParentRecordOnly(), Map.of(WIDESCREEN_OUTPUT, stepInput.isOverrideWidescreen(), SHOW_SEEDED_DATA, stepInput.isOverrideShowSeeded(), SHOW_DEACTIVATED_DATA, stepInput.isOverrideShowInactive(), SINGLE_ROW_FORMAT, stepInput.isOverrideSingleRowFormat()));
    }).toList();

    // An empty entity list selects the constructor without entities; sectioned general steps take
    // this path.
    if (!pEntities.isEmpty())
      return new ProcessGroup(pName, processSteps, pEntities);

    return new ProcessGroup(pName, processSteps);
  }
}
