/*
 * Runs a report by walking its process groups one after another. Within a group, every step is
 * submitted to a fixed thread pool. Each step fans out over all data sources, and each data source
 * fans out over the group's entities, with a ModuleStepDataFetcher fetching each combination.
 * Instrumentation is notified at the start and end of the process, of each group, of each step and
 * of each data source. Work on a step runs under a logging context named after its module step.
 * run ends by shutting down the pool and cleaning up every data source.
 */
package jaltenix.css.report.process;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.util.AsyncUtils;
import jaltenix.css.report.instrumentation.IProcessInstrumentation;
import jaltenix.css.report.instrumentation.InstrumentationHandler;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.datafetching.ModuleStepDataFetcher;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStoreFactory;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ModuleStepProcessorInputSanitizer;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.context.NamedContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class ModuleStepProcessor {

  private static final FlexLogger LOG = FlexLogger.getLogger(ModuleStepProcessor.class.getName());

  protected final ModuleStepProcessorInput mInput;
  protected final InstrumentationHandler<IProcessInstrumentation> mInstrumentationHandler;
  protected final ExecutorService mStepExecutor;

  private final ClassLoader mClassLoader;

  /**
   * The pool size is maxParallelSteps; newFixedThreadPool throws IllegalArgumentException for zero
   * or less. The threads are daemon threads, so they never keep the JVM alive.
   */
  private static ExecutorService getStepExecutor(ModuleStepProcessorInput pInput) {
    return Executors.newFixedThreadPool(pInput.getMaxParallelSteps(), r -> {
        final Thread t = new Thread(r);
        t.setName("module-step-processor-" + t.getId());
        t.setDaemon(true);
        return t;
      }
    );
  }

  /**
   * Captures the constructing thread's context class loader so that async tasks can install it on
   * their worker threads.
   */
  public ModuleStepProcessor(ModuleStepProcessorInput pInput) {
    mInput = pInput;
    mInstrumentationHandler = new InstrumentationHandler<>();
    mStepExecutor = getStepExecutor(pInput);
    mClassLoader = Thread.currentThread().getContextClassLoader();
  }

  public ModuleStepProcessor(ModuleStepProcessorInput pInput, List<IProcessInstrumentation> pInstrumentation) {
    mInput = pInput;
    mInstrumentationHandler = new InstrumentationHandler<>(pInstrumentation);
    mStepExecutor = getStepExecutor(pInput);
    mClassLoader = Thread.currentThread().getContextClassLoader();
  }
  public <T extends IProcessInstrumentation> void addInstrumentation(T pInstrumentation) {
    mInstrumentationHandler.addInstrumentation(pInstrumentation);
  }

  /**
   * The pool is shut down in the finally block, so a second run on the same instance would have
   * its step tasks rejected.
   */
  public void run() {
    String methodName = "run";
    LOG.logFineEntering(methodName);
    try {
      // Sanitizing before onProcessStart means instrumentation sees normalized input.
      sanitizeInput();
      mInstrumentationHandler.notify(processInstrumentation -> processInstrumentation.onProcessStart(mInput));

      // Run the steps
      sanitizeInput(); // re-sanitize after onProcessStart instrumentation is done
      for (ProcessGroup processGroup : mInput.getProcessGroups()) {
        runProcessGroup(processGroup);
      }

      mInstrumentationHandler.notify(IProcessInstrumentation::onProcessEnd);
    } finally {
      // Runs even when a step throws, so the pool is shut down and the data sources are cleaned up
      // on failure too.
      cleanup();
    }
    LOG.logFineExiting(methodName);
  }

  private void cleanup() {
    String methodName = "cleanup";

    if (!mStepExecutor.isShutdown()) {
      LOG.logInfo(methodName, "Shutting down step thread pool");
      mStepExecutor.shutdown();
    }

    LOG.logInfo(methodName, "Cleaning up environments {0}", mInput.getDataSources().stream().map(CSSDataSource::getName).toList());

    // Cleanup environments
    mInput.getDataSources().forEach(CSSDataSource::cleanup);
  }

  protected void runProcessGroup(ProcessGroup pProcessGroup) {
    String methodName = "runProcessGroup";
    LOG.logFineEntering(methodName, pProcessGroup);

    // Initialize the report step and notify instrumentation
    mInstrumentationHandler.notify(inst -> inst.onProcessGroupStart(pProcessGroup));
    // All steps of the group are submitted at once, and at most maxParallelSteps of them run
    // concurrently. Groups stay sequential because the next group starts only after this one has
    // been awaited.
    List<CompletableFuture<Void>> pgFutures = pProcessGroup.getProcessGroupSteps().stream()
      .map(groupStep ->
        CompletableFuture.runAsync(() -> runProcessGroupStep(groupStep), mStepExecutor)
      )
      .toList();
    // onProcessGroupEnd fires only after every step future has completed.
    AsyncUtils.awaitFutures(pgFutures);
    mInstrumentationHandler.notify(inst -> inst.onProcessGroupEnd(pProcessGroup));
    LOG.logFineExiting(methodName);
  }

  protected List<ModuleStepData> runProcessGroupStep(ProcessGroupStep pStep) {
    String methodName = "runProcessGroupStep";
    return useStepLoggingContext(pStep, () -> {
        LOG.logFineEntering(methodName, pStep);

        // Initialize the report step and notify instrumentation
        mInstrumentationHandler.notify(inst -> inst.onProcessGroupStepStart(pStep));

        // The first data source in input order is treated as the primary source, and the others
        // are compared by name against it. An empty data source list makes get(0) throw.
        CSSDataSource primarySource = mInput.getDataSources().get(0);

        // DataSourceResultNodes for each of the environments
        List<CompletableFuture<List<ModuleStepData>>> envFutures = mInput.getDataSources().stream()
          .map(env ->
            CompletableFuture.supplyAsync(() -> {
              // supplyAsync without an executor runs on the common ForkJoinPool, whose threads may
              // not carry the report's class loader, so the captured loader is set first.
              Thread.currentThread().setContextClassLoader(mClassLoader);
              return runProcessGroupStepEnvironment(
                pStep,
                env,
                FlexCommonUtils.areEqual(env.getName(), primarySource.getName())
              );
            })
          ).toList();

        // We want to sort the results based on how they were input into the step.
        // First determine the order in which they were input into the step.
        Map<String, Integer> inputSourceIndexMap = new HashMap<>();
        // For example, sources A, B and C map to 0, 1 and 2. The sort below then groups results by
        // source in that order, whatever order the futures finish in. The sort is stable, so the
        // entity order within each source is kept.
        for (int srcIndex = 0; srcIndex < mInput.getDataSources().size(); srcIndex++) {
          inputSourceIndexMap.put(mInput.getDataSources().get(srcIndex).getName(), srcIndex);
        }

        List<ModuleStepData> results = AsyncUtils.awaitFutures(envFutures).stream()
          .flatMap(Collection::stream)
          .sorted(
            Comparator.comparing(
              stepData -> inputSourceIndexMap.get(stepData.getDataSource().getName())
            )
          )
          .toList();

        mInstrumentationHandler.notify(inst -> inst.onProcessGroupStepEnd(pStep, results));
        LOG.logFineExiting(methodName);

        return results;
      }
    );
  }

  protected List<ModuleStepData> runProcessGroupStepEnvironment(
    ProcessGroupStep pStep,
    CSSDataSource pDataSource,
    boolean pIsPrimarySource
  ) {
    String methodName = "runProcessGroupStepEnvironment";
    return useStepLoggingContext(pStep, () -> {
      LOG.logFineEntering(methodName, pStep, pDataSource, pIsPrimarySource);
      mInstrumentationHandler.notify(inst -> inst.onStepDataSourceStart(pStep, pDataSource));

      List<ModuleStepData> entityNodes = new ArrayList<>();

      List<ModuleEntity> entities = pStep.getProcessGroup().getEntities();
      // With no entities, one fetch runs on the current thread with a null entity, so each data
      // source still yields one result.
      if (FlexCommonUtils.isEmpty(entities)) {
        entityNodes.add(runProcessGroupStepEnvironmentEntity(pStep, pDataSource, null, pIsPrimarySource));
      }
      else {
        // Each entity is fetched in parallel on the common pool. Each task sets both the class
        // loader and the step logging context, because it runs on a different thread from the
        // caller.
        List<CompletableFuture<ModuleStepData>> entityFutures = entities.stream()
          .map(entity ->
            CompletableFuture.supplyAsync(() -> {
              Thread.currentThread().setContextClassLoader(mClassLoader);
              return useStepLoggingContext(pStep, () -> runProcessGroupStepEnvironmentEntity(
                pStep,
                pDataSource,
                entity,
                pIsPrimarySource
              ));
            })
          ).toList();
        entityNodes.addAll(AsyncUtils.awaitFutures(entityFutures));
      }

      mInstrumentationHandler.notify(inst -> inst.onStepDataSourceEnd(pStep, pDataSource, entityNodes));
      LOG.logFineExiting(methodName);

      return entityNodes;
    });
  }

  /**
   * A new fetcher is built for each data source and entity combination. The fetcher receives the
   * instrumentation handler, so it can report its own events.
   */
  protected ModuleStepData runProcessGroupStepEnvironmentEntity(
    ProcessGroupStep pStep,
    CSSDataSource pEnvironment,
    @Nullable ModuleEntity pEntity,
    boolean pIsPrimarySource
  ) {
    String methodName = "runProcessGroupStepEnvironmentEntity";
    LOG.logFineEntering(methodName, pStep, pEnvironment, pEntity);

    // Actually fetch and process the data for the step's environment
    ModuleStepDataFetcher dataFetcher = new ModuleStepDataFetcher(
      pStep,
      pEnvironment,
      pIsPrimarySource,
      getDataStoreFactory(),
      pEntity,
      mInstrumentationHandler
    );
    ModuleStepData stepEnvData = dataFetcher.fetch();
    LOG.logFineExiting(methodName);
    return stepEnvData;
  }

  /**
   * Protected so that subclasses can supply a different record store factory than the one carried
   * by the input.
   */
  protected DataRecordStoreFactory getDataStoreFactory() {
    return mInput.getDataRecordStoreFactory();
  }

  private void sanitizeInput() {
    new ModuleStepProcessorInputSanitizer().sanitize(mInput);
  }

  /**
   * This sets a context name to be the passed {@link ProcessGroupStep}
   *   that is used for the logging framework so all logs in plug-ins
   *   are identifiable by the module and step that logged them
   * @param pStep The report step
   * @param pFunction The function to execute once the context is set
   * @return The result of the function execution
   * @param <T> the type of the return
   */
  protected <T> T useStepLoggingContext(ProcessGroupStep pStep, Supplier<T> pFunction) {
    // The previous context name is restored in finally, even when the function throws, so nested
    // calls leave the outer step's name in place.
    NamedContext context = FlexContext.singleton().getContext("jaltenix.css.plugin");
    String original = context.getString("contextName");
    context.putString("contextName", reportStepPluginLogContextName(pStep));
    try {
      return pFunction.get();
    }
    finally {
      context.putString("contextName", original);
    }
  }

  /**
   * Joins the module code and the step code with a dash; for example, module code "INV" and step
   * code "S1" give "INV-S1".
   */
  private static String reportStepPluginLogContextName(ProcessGroupStep pStep) {
    ModuleStep moduleStep = pStep.getModuleStep();
    return moduleStep.getModuleCode() + "-" + moduleStep.getCode();
  }

}
