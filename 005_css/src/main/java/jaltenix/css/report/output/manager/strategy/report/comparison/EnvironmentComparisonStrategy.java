/*
 * Compares step data from several environments by turning each environment's output into a named
 * record source and handing the sources to a record matcher. When step filters or registered
 * instrumentation call for a refetch, each environment after the first takes a turn as primary
 * source. That environment and every environment before it are fetched again concurrently, and
 * later environments reuse their existing records. In every fetch, a primary source keeps all its
 * filters, while any other source keeps only comparison-field step filters and loses its user
 * filters. The per-primary lists then go to a primary-source matcher; otherwise a plain matcher
 * compares the original records.
 */
package jaltenix.css.report.output.manager.strategy.report.comparison;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.util.AsyncUtils;
import jaltenix.css.report.instrumentation.IProcessInstrumentation;
import jaltenix.css.report.instrumentation.InstrumentationHandler;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordsMatcher;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordsMatcher.DataRecordSource;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.PrimarySourceDataRecordsMatcher;
import jaltenix.css.report.process.datafetching.ModuleStepDataFetcher;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.datafetching.datastore.DefaultDataRecordStoreFactory;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.process.input.filter.StepFiltersInput;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Class which implements a {@link IOutputStrategy} to compare data across two or more {@link CSSDataSource Environments}
 */
public class EnvironmentComparisonStrategy extends ComparisonStrategy {

    private static final FlexLogger LOG = FlexLogger.getLogger(EnvironmentComparisonStrategy.class.getName());

    /**
     * Create a new Strategy object with defaults for the {@link IComparisonBehavior}
     */
    public EnvironmentComparisonStrategy() {
        super();
    }

    /**
     * @param pInstrumentation A list of {@link IOutputInstrumentation}s to execute during this Strategy
     */
    public EnvironmentComparisonStrategy(final List<? extends IOutputInstrumentation> pInstrumentation) {
        super(pInstrumentation);
    }

    /**
     * Builds one DataRecordSource per environment, in the given order and named after its data
     * source; in the refetch case the same list becomes the first environment's entry in the
     * primary-source map.
     */
    @Override
    protected List<DataRecordMatch> getMatchResults(final ProcessGroupStep pProcessGroupStep, final List<OutputStepData> pEnvironmentData) {
        final String methodName = "getMatchResults";
        LOG.logFinestEntering(methodName, pProcessGroupStep, pEnvironmentData);

        // Convert OutputStepData to DataRecordSources for Generic Matcher class
        final List<DataRecordSource> sources = pEnvironmentData.stream()
                .map(env -> new DataRecordSource(
                        env.getDataSource().getName(),
                        requestDataRecordsForWrite(env).toList()
                )).toList();

        final DataRecordsMatcher matcher;
        // A refetch is chosen when the step's filter input has user or non-comparison filters, or
        // when instrumentation asks for one.
        if (isRefetchNeeded(pProcessGroupStep)) {
            // User or non-comparison default filters are applied;
            // data needs to be refetched to ensure a proper comparison

            final LinkedHashMap<String, List<DataRecordSource>> primarySourceRecordsMap =
                    getPrimarySourceDataMap(pProcessGroupStep, pEnvironmentData, sources);
            // The map has one entry per environment name, in environment order, and each value
            // lists the records fetched with that environment as primary.
            matcher = new PrimarySourceDataRecordsMatcher(primarySourceRecordsMap);
        } else {
            matcher = new DataRecordsMatcher(sources);
        }

        return matcher.match();
    }

    /**
     * Uses the data source name, the same name used as the key of each DataRecordSource built in
     * this class.
     */
    @Override
    protected String getSourceNameFromOutputData(final OutputStepData pNodeData) {
        return pNodeData.getDataSource().getName();
    }

    /**
     * Get a Map of primary source to their data record match matrix entries.
     *
     * @param pProcessGroupStep the {@link ProcessGroupStep} being compared
     * @param pEnvironmentData  a list of {@link CSSDataSource} output data
     * @param pInitialPrimarySourceData    a list of {@link CSSDataSource} record data wrapped in a {@link DataRecordSource}
     * @return an {@link LinkedHashMap} with primary source as key and the list of {@link DataRecordSource}s fetched for it as value.
     */
    protected LinkedHashMap<String, List<DataRecordSource>> getPrimarySourceDataMap(final ProcessGroupStep pProcessGroupStep,
                                                                                    final List<OutputStepData> pEnvironmentData,
                                                                                    final List<DataRecordSource> pInitialPrimarySourceData) {
        final String methodName = "getPrimarySourceDataMap";
        LOG.logFinestEntering(methodName, pProcessGroupStep, pEnvironmentData, pInitialPrimarySourceData);

        // Insertion order follows pEnvironmentData, so the first key is always the first
        // environment.
        final LinkedHashMap<String, List<DataRecordSource>> primarySourceRecordsMap = new LinkedHashMap<>();
        // The first environment's entry reuses the initial records without any refetch; an empty
        // pEnvironmentData fails here on get(0).
        primarySourceRecordsMap.put(pEnvironmentData.get(0).getDataSource().getName(), pInitialPrimarySourceData);

        // Example with environments A, B and C: A maps to the initial A, B and C records. B maps
        // to B and A refetched with B as primary, followed by C's existing records. C maps to C, A
        // and B all refetched with C as primary.
        for (int envSourceIndex = 1; envSourceIndex < pEnvironmentData.size(); envSourceIndex++) {
            final OutputStepData primarySourceData = pEnvironmentData.get(envSourceIndex);
            // A subList view of the environments before the current one; it is only read, never
            // modified.
            final List<OutputStepData> previousSources = pEnvironmentData.subList(0, envSourceIndex);

            // Get refetched data for the primary source and previous sources
            final List<DataRecordSource> dataWithCurrentPrimarySource = new ArrayList<>(
                    refetchDataForSources(pProcessGroupStep, primarySourceData, previousSources));

            // Only runs when environments remain after the current one, so the last iteration
            // appends nothing.
            if (envSourceIndex < pEnvironmentData.size() - 1) {
                // Add results from unprocessed sources as-is
                final List<OutputStepData> sourcesToNotRefetch = pEnvironmentData.subList(envSourceIndex+1, pEnvironmentData.size());
                // Later environments are not refetched; their current output records are appended
                // after the refetched sources.
                dataWithCurrentPrimarySource.addAll(sourcesToNotRefetch.stream()
                        .map(s -> new DataRecordSource(
                                s.getDataSource().getName(),
                                requestDataRecordsForWrite(s).toList()
                        ))
                        .toList()
                );
            }

            // The value is the mutable ArrayList copy, which is why the append above works.
            primarySourceRecordsMap.put(primarySourceData.getDataSource().getName(), dataWithCurrentPrimarySource);
        }

        LOG.logFinestExiting(methodName, primarySourceRecordsMap);
        return primarySourceRecordsMap;
    }

    /**
     * Field definitions from the base top-level step object let the filter input tell comparison
     * fields from other fields.
     */
    private boolean isRefetchNeeded(final ProcessGroupStep pProcessGroupStep) {
        final Map<String, ModuleStepField> fieldDefsMap = pProcessGroupStep.getModuleStep().getBaseTopLevelStepObject().getFieldMap();
        // Filters are looked up by the module step's code; a step with no filter entry can only
        // trigger a refetch through instrumentation.
        final var filtersInput = pProcessGroupStep.getStepFilters().get(pProcessGroupStep.getModuleStep().getCode());

        return (filtersInput != null && filtersInput.hasUserOrNonComparisonFilters(fieldDefsMap)) ||
                isRefetchNeededForInstrumentation();
    }

    private List<DataRecordSource> refetchDataForSources(final ProcessGroupStep pProcessGroupStep,
                                                         final OutputStepData primarySourceData,
                                                         final List<OutputStepData> previousSources) {
        final String methodName = "refetchDataForSources";
        LOG.logFinestEntering(methodName, pProcessGroupStep, primarySourceData, previousSources);

        // The primary source is placed first, followed by the previous sources in their original
        // order.
        final List<OutputStepData> sourcesToRefetch = new ArrayList<>(List.of(primarySourceData));
        sourcesToRefetch.addAll(previousSources);

        LOG.logInfo(methodName, "Refetching data for {0}", sourcesToRefetch.stream()
                .map(s -> s.getDataSource().getName())
                .collect(Collectors.joining(", ")));
        // Each source gets its own task via supplyAsync with no executor, so the tasks run on the
        // common fork-join pool. A source is flagged primary when its data source name equals the
        // primary's name.
        final List<CompletableFuture<DataRecordSource>> srcFutures = sourcesToRefetch
                .stream()
                .map(source -> CompletableFuture.supplyAsync(() -> refetchDataForSource(
                                source,
                                FlexCommonUtils.areEqual(source.getDataSource().getName(), primarySourceData.getDataSource().getName()),
                                pProcessGroupStep))
                ).toList();
        // Copied into an ArrayList so the caller can append the sources that are not refetched.
        final List<DataRecordSource> result = new ArrayList<>(AsyncUtils.awaitFutures(srcFutures).stream()
                .toList());

        LOG.logFinestExiting(methodName, result);
        return result;
    }

    private DataRecordSource refetchDataForSource(final OutputStepData sourceToRefetch,
                                                  final boolean pIsPrimarySource,
                                                  final ProcessGroupStep pProcessGroupStep) {
        final String methodName = "refetchDataForSource";
        LOG.logFinestEntering(methodName, sourceToRefetch, pIsPrimarySource, pProcessGroupStep);

        // A new handler is built for every fetch. Its first instrumentation applies
        // modifyFetchContext before each data source fetch, so the refetch narrows filters the
        // same way the initial fetch does.
        final InstrumentationHandler<IProcessInstrumentation> processHandler = new InstrumentationHandler<>();
        processHandler.addInstrumentation(new IProcessInstrumentation() {
            private static final long serialVersionUID = -5150346816737497280L;

            @Override
            public void beforeStepDataSourceFetch(final ProcessGroupStep pProcessGroupStep,
                                                  final ModuleStepFetchContext pFetchContext,
                                                  final CSSDataSource pEnvironment) {
                modifyFetchContext(pFetchContext, pEnvironment);
            }
        });
        // Only output instrumentation that also implements IProcessInstrumentation can be
        // registered on a process-level handler; the rest are skipped.
        for (final IOutputInstrumentation inst : mInstrumentationHandler.getRegisteredInstrumentation()) {
            // Register process instrumentation so it also runs during the refetch
            if (inst instanceof IProcessInstrumentation processInst) {
                processHandler.addInstrumentation(processInst);
            }
        }

        // The original output supplies the data source and entity, and a new
        // DefaultDataRecordStoreFactory is created for this fetch alone.
        final ModuleStepDataFetcher fetcher = new ModuleStepDataFetcher(
                pProcessGroupStep,
                sourceToRefetch.getDataSource(),
                pIsPrimarySource,
                new DefaultDataRecordStoreFactory(),
                sourceToRefetch.getEntity(),
                processHandler);
        // The fetched result is wrapped as OutputStepData so requestDataRecordsForWrite reads it
        // the same way as the initial output.
        OutputStepData newStepData = new OutputStepData(fetcher.fetch());
        DataRecordSource result = new DataRecordSource(
                sourceToRefetch.getDataSource().getName(),
                requestDataRecordsForWrite(newStepData).toList());

        LOG.logFinestExiting(methodName, result);
        return result;
    }

    /**
     * Runs for the initial fetch as well as each refetch, so both apply the same filter narrowing.
     */
    @Override
    public void beforeStepDataSourceFetch(final ProcessGroupStep pProcessGroupStep,
                                          final ModuleStepFetchContext pFetchContext,
                                          final CSSDataSource pEnvironment) {
        modifyFetchContext(pFetchContext, pEnvironment);
    }

    private void modifyFetchContext(final ModuleStepFetchContext pFetchContext,
                                    final CSSDataSource pEnvironment) {
        final String methodName = "modifyFetchContext";

        // A primary source keeps its context unchanged, with both step and user filters. A
        // non-primary source with null step filters is also left unchanged.
        if (pFetchContext.isPrimarySource()) {
            // Fetch everything for the primary source
            LOG.logFine(methodName, "Using all filters for primary source {0} on step {1}",
                    pEnvironment.getName(), pFetchContext.getBaseModuleStep().getName());
            // no-op
        } else if (pFetchContext.getStepFilters() != null) {
            // Copy over only comparison field filters for the non-primary source

            LOG.logFine(methodName, "Only using standard filters on comparison fields for non-primary source {0} on step {1}",
                    pEnvironment.getName(), pFetchContext.getBaseModuleStep().getName());
            // Cloning through serialization means only this context's copy is narrowed, and the
            // original StepFiltersInput object stays untouched.
            final StepFiltersInput cloneFilters = SerializationUtils.clone(pFetchContext.getStepFilters());
            // Replaces the step filters with only those on comparison fields, chosen using the
            // base module step's field map.
            cloneFilters.setStepFilters(
                    cloneFilters.getComparisonFieldStepFilters(pFetchContext.getBaseModuleStep().getFieldMap()));

            // User filters are not applied to non-primary sources
            cloneFilters.setUserFilters(null);
            pFetchContext.setStepFilters(cloneFilters);
        }
    }

    /**
     * Is refetch of comparison data needed based on any active {@link IOutputInstrumentation}s associated with this strategy?
     *
     * @return true if refetch needed, false if not
     */
    protected boolean isRefetchNeededForInstrumentation() {
        // Asks each registered instrumentation through isRefetchComparisonDataNeeded, and passes
        // its boolean answer unchanged to the handler's run as the condition.
        return mInstrumentationHandler.run(IOutputInstrumentation::isRefetchComparisonDataNeeded, refetch -> refetch);
    }
}
