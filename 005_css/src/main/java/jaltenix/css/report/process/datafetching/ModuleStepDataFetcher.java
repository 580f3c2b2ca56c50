package jaltenix.css.report.process.datafetching;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.environment.MissingBaselineStepException;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessException;
import jaltenix.css.report.instrumentation.IProcessInstrumentation;
import jaltenix.css.report.instrumentation.InstrumentationHandler;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStoreFactory;
import jaltenix.css.report.process.datafetching.message.ModuleStepError;
import jaltenix.css.report.process.datafetching.message.ModuleStepWarning;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.process.input.filter.StepFiltersInput;
import jaltenix.css.report.process.translationprocess.TranslationProcessResolver;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.context.NamedContext;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * This class is responsible for pulling data from an environment for a Module Step (and any subsequent
 * sub steps). It will build ModuleStepFetchContext's and initialize queries to the environments. For
 * each step retrieved it will construct {@link DataRecord}s from the returned data.
 *
 * After fetching, a {@link ModuleStepData} is returned with all {@link DataRecord}s.
 * A {@link DataRecord} contains child {@link DataRecord}s only when a LookupFilter is used and in-memory
 * processing is necessary (asymmetrical). Otherwise, if all filters are symmetric, then the child records
 * will be retrieved by the {@link ModuleStepChildMapper}.
 */
@SuppressWarnings({"squid:S117", "squid:S3776"})
public class ModuleStepDataFetcher {

    private static final FlexLogger LOG = FlexLogger.getLogger(ModuleStepDataFetcher.class.getName());

    /** The CSS Environment we are fetching data from. */
    private final CSSDataSource mDataSource;

    private final DataRecordStoreFactory mDataRecordStoreFactory;

    private final InstrumentationHandler<? extends IProcessInstrumentation> mInstrumentationHandler;

    /** The process group step whose data is fetched. */
    private final ProcessGroupStep mProcessGroupStep;

    /** The CSSModuleEntity we are querying data for. */
    private final ModuleEntity mEntity;

    /** Step and field code pairs for which a date formatting error has already been logged. */
    private final Set<Pair<String, String>> mModuleStepFieldWarnings = new HashSet<>();
    private final boolean mIsPrimarySource;


    /**
     * Creates a new data fetcher.
     *
     * @param pProcessGroupStep The {@link ProcessGroupStep} whose data will be retrieved.
     * @param pEnvironment The {@link CSSEnvironment} where the step data will be fetched from.
     * @param pIsPrimarySource Whether or not we are fetching from the primary or secondary source.
     * @param pDataRecordStoreFactory Factory for creating record store instances.
     * @param pEntity The {@link ModuleEntity} which the step data will be fetched for.
     */
    public ModuleStepDataFetcher(
        ProcessGroupStep pProcessGroupStep,
        CSSDataSource pEnvironment,
        boolean pIsPrimarySource,
        DataRecordStoreFactory pDataRecordStoreFactory,
        @Nullable ModuleEntity pEntity,
        InstrumentationHandler<? extends IProcessInstrumentation> pInstrumentationHandler) {

        // The step is deep-copied through serialization, but the copy's process group is then set
        // back to the caller's instance, so the copy shares the original group object rather than
        // a serialized duplicate.
        this.mProcessGroupStep = (ProcessGroupStep) SerializationUtils.clone(pProcessGroupStep);
        this.mProcessGroupStep.setProcessGroup(pProcessGroupStep.getProcessGroup());
        this.mDataSource = pEnvironment;
        this.mIsPrimarySource = pIsPrimarySource;
        this.mDataRecordStoreFactory = pDataRecordStoreFactory;
        // A null entity is replaced with the general process entity, so every fetch context and
        // the returned data always carry a non-null entity.
        this.mEntity = pEntity == null ? ProcessGroup.GENERAL_PROCESS_ENTITY : pEntity;
        this.mInstrumentationHandler = pInstrumentationHandler;
    }

    /**
     * Fetches all data for the {@link ModuleStepDataFetcher}'s {@link CSSEnvironment}, {@link TopLevelBaseModuleStep} and
     * any sub-steps.
     *
     * @return A {@link ModuleStepData} containing all fetched step data.
     */
    public ModuleStepData fetch() {

        String methodName = "fetch";
        LOG.logFinestEntering(methodName, this.mProcessGroupStep, this.mDataSource);

        // The top-level fetch is the only call that passes a ModuleStep; sub-step fetches pass
        // null and so look up filters by base step code alone.
        ModuleStepDataNode dataNode = this.fetchNode(
            this.mProcessGroupStep.getModuleStep().getBaseTopLevelStepObject(),
            this.mProcessGroupStep.getStepFilters(),
            this.mProcessGroupStep.getModuleStep(),
            null);

        ModuleStepData stepData = new ModuleStepData();

        // Map data records to their parents via the ModuleStepChildMapper.
        stepData.setDataStore(this.mDataRecordStoreFactory.get().store(
            filterCompletedRecords(new ModuleStepChildMapper(dataNode, this.mProcessGroupStep).map()),
            dataNode.getDataStore().getTotalRecords()));

        stepData.setDataSource(dataNode.getDataSource());
        stepData.setStep(this.mProcessGroupStep.getModuleStep().getBaseTopLevelStepObject());
        stepData.setEntity(this.mEntity);
        stepData.setMessages(dataNode.getAllMessages());

        LOG.logFinestExiting(methodName);
        return stepData;
    }

    /**
     * Fetches all data for one baseStep and any subSteps.
     *
     * @param pBaseModuleStep The {@link BaseModuleStep} defining the step's data baseline, filters and field selection.
     * @param pModuleStep An optional {@link ModuleStep} which can apply more specific filters to the {@link BaseModuleStep}.
     * @param pStepFilters The {@link BaseModuleStep} instance names and filters. This contains the filters for all
     * possible sub steps.
     * @param pParentNode The parent {@link ModuleStepDataNode}, if this node is a subStep.
     * @return A {@link ModuleStepDataNode} containing all fetched step data.
     */
    private ModuleStepDataNode fetchNode(BaseModuleStep pBaseModuleStep, Map<String, StepFiltersInput> pStepFilters,
        @Nullable ModuleStep pModuleStep, @Nullable ModuleStepDataNode pParentNode) {

        String methodName = "fetchNode";
        LOG.logFinestEntering(methodName, pBaseModuleStep, pStepFilters, pParentNode);

        ModuleStepFetchContext fetchCtx = createFetchContext(pBaseModuleStep, pStepFilters, pModuleStep, pParentNode);
        ModuleStepDataNode dataNode = initializeDataNode(fetchCtx, pParentNode);

        // Fetch all data for the parent step
        boolean wasSuccessful = this.fetchNodeData(dataNode, pBaseModuleStep instanceof TopLevelBaseModuleStep);

        // Terminate data processing for this branch of nodes if something went wrong fetching or
        // translating data for this step. No point continuing to process sub steps.
        if (!wasSuccessful) {
            LOG.logWarning(methodName, "Failed fetching data from environment {0} for step {1}. " +
                "We will not attempt to process any remaining sub steps.", this.mDataSource.getName(),
                pBaseModuleStep.getCode());
            return dataNode;
        }

        // Continue processing sub steps if we found actual data for the parent step. No point continuing
        // to process sub steps if there was nothing found for the parent step.
        if (dataNode.getDataStore().getTotalRecords().get() >= 1) {
            this.fetchChildNodes(pBaseModuleStep, pStepFilters, dataNode);
        }

        LOG.logFinestExiting(methodName);
        return dataNode;
    }

    /**
     * Filter records and pruning children if enabled via instrumentation.
     *
     * @param pRecords The records to filter.
     * @return A filtered Stream of DataRecord's.
     */
    private Stream<DataRecord> filterCompletedRecords(@Nullable Stream<DataRecord> pRecords) {
        if (pRecords == null) {
            return Stream.of();
        }

        // Hiding is checked twice: first on the record itself, and again after its children are
        // pruned, because pruning children can change the instrumentation's answer.
        return pRecords
            .filter(record -> {
                Boolean hidden = this.mInstrumentationHandler.run(
                    i -> i.shouldHideRecordInTree(record, this.mDataSource, this.mProcessGroupStep, this.mIsPrimarySource),
                    Function.identity());
                return !Boolean.TRUE.equals(hidden);
            }).map(record -> {
                if (FlexCommonUtils.isNotEmpty(record.getChildRecords())) {

                    Map<BaseModuleStep, List<DataRecord>> filteredChildRecordsMap = new LinkedHashMap<>();

                    for (Map.Entry<BaseModuleStep, List<DataRecord>> entry : record.getChildRecords().entrySet()) {
                        List<DataRecord> filteredChildRecords = filterCompletedRecords(entry.getValue().stream()).toList();
                        filteredChildRecordsMap.put(entry.getKey(), filteredChildRecords);
                    }

                    // The child map is cleared and refilled in place rather than replaced, so
                    // anything holding this record's map sees the pruned children.
                    record.getChildRecords().clear();
                    record.getChildRecords().putAll(filteredChildRecordsMap);

                    // Return null if instrumentation tells us to hide it after its children were pruned.
                    Boolean hidden = this.mInstrumentationHandler.run(
                        i -> i.shouldHideRecordInTree(record, this.mDataSource, this.mProcessGroupStep, this.mIsPrimarySource),
                        Function.identity());
                    if (Boolean.TRUE.equals(hidden)) {
                        // A null here marks the record as hidden; the nonNull filter below removes
                        // it.
                        return null;
                    }
                }

                return record;
            }).filter(Objects::nonNull);
    }

    /**
     * Executes a query for the data node's supplied filter set. If the {@link CSSDataSource} cannot find
     * the Step name we want to query within the supplied baseline an exception should be thrown. If an exception
     * is thrown while querying the data, we stop further processing, leaving behind an error message.
     *
     * @param pDataNode The data node whose data will be fetched.
     * @param pQueryTotalCount Whether to query the environment for the total count of records which should be fetched.
     * @return True if data was successfully fetched (regardless if it returned 0 records) or false if an error
     * occurred. This flag if used to determine if we should continue processing other sub steps. It is possible
     * that we continue processing a child step's data even when data was not returned for this data node fetch. But
     * if we encounter an error here, we don't want to continue processing data.
     */
    private boolean fetchNodeData(ModuleStepDataNode pDataNode, boolean pQueryTotalCount) {
        String methodName = "fetchNodeData";
        LOG.logFinestEntering(methodName, pDataNode, pQueryTotalCount);

        boolean success = false;

        this.mInstrumentationHandler.notify(i ->
            i.beforeStepDataSourceFetch(this.mProcessGroupStep, pDataNode.getFetchContext(), pDataNode.getDataSource()));

        // Use the total count from the data source if requested. DataRecord count will be used if null.
        AtomicInteger totalCountFromQuery = null;
        // A failed count query adds an error message to the node but does not stop the fetch,
        // which then falls back to the counted records.
        if (pQueryTotalCount) {

            try {
                Integer count = this.mDataSource.getTotalCount(pDataNode.getFetchContext());
                if (count != null) {
                    totalCountFromQuery = new AtomicInteger(count);
                }
            } catch (Exception e) {
                this.handleFetchNodeDataError(e, pDataNode);
            }
        }

        // Then ensure we only track the DataRecord count for records that were actually retrieved and successfully processed.
        LOG.logInfo(methodName, "Start fetching data {0}", pDataNode);
        try (Stream<DataRecord> recordStream = this.formatDataRecordFields(this.mDataSource.getData(pDataNode.getFetchContext()),
            pDataNode)) {

            // Success is set before the stream is consumed; the store call below drains the
            // stream, so any failure while reading or translating records lands in the catch and
            // resets this to false.
            success = true;
            AtomicInteger totalCount = new AtomicInteger();

            // Used to avoid storing the child records of a parent record only to hide the parent record if instrumentation
            // tell us to filter it out.
            pDataNode.setDataStore(this.mDataRecordStoreFactory.get().store(recordStream
                .peek(r -> totalCount.incrementAndGet())
                .filter(this::shouldHideDataRecord)
                .map(this::filterEagerChildRecords),
                totalCountFromQuery != null ? totalCountFromQuery : totalCount));

            LOG.logInfo(methodName, "Finished fetching data {0}", pDataNode);
            this.mInstrumentationHandler.notify(i -> i.afterStepDataSourceFetch(this.mProcessGroupStep,
                pDataNode.getFetchContext(), pDataNode.getDataSource(), totalCount.get()));
        } catch (Exception e) {
            success = false;
            this.handleFetchNodeDataError(e, pDataNode);
        }

        LOG.logFinestExiting(methodName, success);
        return success;
    }

    // Despite its name, this returns true for records to keep; it is used directly as a stream
    // filter predicate.
    private boolean shouldHideDataRecord(DataRecord pRecord) {
        Boolean hidden = this.mInstrumentationHandler.run(i ->
                i.shouldFilterDataRecord(pRecord, mDataSource, mProcessGroupStep), Function.identity());

        return !Boolean.TRUE.equals(hidden);
    }

    private DataRecord filterEagerChildRecords(DataRecord pRecord) {
        if (FlexCommonUtils.isEmpty(pRecord.getChildRecords())) {
            return pRecord;
        }

        // Replacing values for existing keys during forEach does not change the map's structure,
        // so it does not break the iteration.
        pRecord.getChildRecords().forEach((subStep, children) -> {
            List<DataRecord> filteredChildren = children.stream()
                .filter(this::shouldHideDataRecord)
                .map(this::filterEagerChildRecords)
                .toList();

            pRecord.getChildRecords().put(subStep, filteredChildren);
        });

        return pRecord;
    }

    private void handleFetchNodeDataError(Exception pE, ModuleStepDataNode pDataNode) {
        String methodName = "handleFetchNodeDataError";
        // Each exception type is matched either directly or as the immediate cause, but no deeper
        // in the cause chain.
        if (pE instanceof MissingBaselineStepException ||
            pE.getCause() instanceof MissingBaselineStepException) {
            ModuleStepWarning warning = new ModuleStepWarning(
                this.mProcessGroupStep,
                this.mDataSource,
                pDataNode.getFetchContext().getBaseModuleStep().getCode(),
                String.format("Step not found in baseline %s", this.mDataSource.getName()),
                pE.getMessage(),
                "MISSING_BASELINE");
            // A step missing from the baseline produces a critical warning rather than an error
            // and is not logged as severe.
            pDataNode.addMessage(warning.markCritical());

        } else if (pE instanceof EnvironmentConnectionException ||
            pE.getCause() instanceof EnvironmentConnectionException) {
            LOG.logSevere(methodName, pE, "Exception caught fetching data {0}", pDataNode);

            pDataNode.addMessage(new ModuleStepError(
                this.mProcessGroupStep,
                this.mDataSource,
                pDataNode.getFetchContext().getBaseModuleStep().getCode(),
                String.format("Unable to connect to environment %s", this.mDataSource.getName()),
                pE.getMessage(),
                "ENVIRONMENT_CONNECTION"));

        } else if (pE instanceof EnvironmentFetchingException ||
            pE.getCause() instanceof EnvironmentFetchingException) {
            LOG.logSevere(methodName, pE, "Exception caught fetching data {0}", pDataNode);

            pDataNode.addMessage(new ModuleStepError(
                this.mProcessGroupStep,
                this.mDataSource,
                pDataNode.getFetchContext().getBaseModuleStep().getCode(),
                String.format("An error occurred fetching data from environment %s", this.mDataSource.getName()),
                pE.getMessage(),
                "ENVIRONMENT_FETCHING"));

        } else if (pE instanceof TranslationProcessException ||
            pE.getCause() instanceof TranslationProcessException) {
            LOG.logSevere(methodName, pE, "Exception caught while translating data {0}", pDataNode);

            pDataNode.addMessage(new ModuleStepError(
                this.mProcessGroupStep,
                this.mDataSource,
                pDataNode.getFetchContext().getBaseModuleStep().getCode(),
                String.format("An error occurred while translating data for environment %s", this.mDataSource.getName()),
                FlexCommonUtils.extractErrorMessage(pE, 4000), "ENVIRONMENT_TRANSLATION"));

        } else {
            LOG.logSevere(methodName, pE, "Unknown exception caught fetching data {0}", pDataNode);

            pDataNode.addMessage(new ModuleStepError(
                this.mProcessGroupStep,
                this.mDataSource,
                pDataNode.getFetchContext().getBaseModuleStep().getCode(),
                String.format("An unknown error occurred fetching data from environment %s", this.mDataSource.getName()),
                FlexCommonUtils.extractErrorMessage(pE, 500), "ENVIRONMENT_TRANSLATION"));
        }
    }

    /**
     * Fetch the child nodes for each sub step. As we go deeper, we build off of that previously fetched step's
     * data until we have first filtered all secondary data the the last sub step. We have the same step filters
     * throughout, so we can check which steps have filters.
     *
     * @param pBaseModuleStep The baser module step.
     * @param pStepFilters Contains the filters for the given module step and all of it's sub-steps.
     * @param dataNode The parent data node.
     */
    private void fetchChildNodes(BaseModuleStep pBaseModuleStep, Map<String, StepFiltersInput> pStepFilters, ModuleStepDataNode dataNode) {
        String methodName = "fetchChildNodes";

        List<SubBaseModuleStep> subSteps = pBaseModuleStep.getSubSteps();
        if (FlexCommonUtils.isEmpty(subSteps)) {
            return;
        }

        // Parallel stream workers may run on pool threads, so the caller's class loader and plugin
        // context name are captured here and reapplied inside each task.
        final ClassLoader cl = Thread.currentThread().getContextClassLoader();
        NamedContext context = FlexContext.singleton().getContext("jaltenix.css.plugin");
        final String contextName = context.getString("contextName");

        // Each sub step's fetch runs recursively in parallel. All of them share
        // mModuleStepFieldWarnings, which is a plain HashSet.
        List<ModuleStepDataNode> childNodes = subSteps.parallelStream().map(subStep -> {
            Thread.currentThread().setContextClassLoader(cl);
            FlexContext.singleton().getContext("jaltenix.css.plugin").putString("contextName", contextName);

            LOG.logFine(methodName, "Fetching data for substep {0}", subStep.getCode());
            return this.fetchNode(subStep, pStepFilters, null, dataNode);
        }).toList();

        // Parallel results are re-sorted into the order the sub steps are declared, so children
        // are always added in declaration order. This assumes sub step codes are unique, since the
        // first code match decides the index.
        childNodes.stream().sorted((a, b) -> {
            int aIndex = subSteps.indexOf(subSteps.stream().filter(s -> s.getCode().equals(a.getFetchContext().getBaseModuleStep().getCode()))
                .findFirst().orElseThrow());
            int bIndex = subSteps.indexOf(subSteps.stream().filter(s -> s.getCode().equals(b.getFetchContext().getBaseModuleStep().getCode()))
                .findFirst().orElseThrow());

            return aIndex - bIndex;
        }).forEach(dataNode::addChild);
    }

    /**
     * Formats {@link DataField} values. Specifically, it looks for any Date/Timestamp fields and converts
     * them to millisecond long's. It logs an error and sets the value to -1 if this can't be done.
     *
     * @param pDataRecords The data records whose fields need to be formatted.
     * @param pDataNode The ModuleStepDataNode containing the DataField's whose values will be formatted.
     * @return The DataRecord's with properly formatted fields.
     */
    protected Stream<DataRecord> formatDataRecordFields(Stream<DataRecord> pDataRecords, ModuleStepDataNode pDataNode) {

        String methodName = "formatDataRecordFields";
        LOG.logFinestEntering(methodName);

        // Null input gives an empty stream, so the caller sees a successful fetch with zero
        // records.
        if (pDataRecords == null) {
            return Stream.empty();
        }

        Stream<DataRecord> records = pDataRecords.map(record -> {

            // Loop over the fields built from the result set
            record.getRecordFields().parallelStream().forEach(field -> {

                // If the field has a value, check to see if it's a date/timestamp field whose
                // value is something like -> "2019-08-01 05:35:07"
                if (field != null && FlexCommonUtils.isNotEmpty(field.getStringValue()) &&
                    field.getFieldDef() != null &&
                    (DataTypeEnum.TimeStamp == field.getFieldDef().getDataType() ||
                        DataTypeEnum.Date == field.getFieldDef().getDataType())) {
                    CSSDataSource.DateParseResponse parseResponse = null;
                    try {
                        parseResponse = this.mDataSource.getMillisecondsFromDateTimeField(field);
                        if (parseResponse.milliseconds() != null) {
                            field.setRawValue(parseResponse.milliseconds());
                        } else {
                            field.setRawValue(parseResponse.status());
                        }
                    } catch (Exception e) {
                        // Log only once per step field
                        if (this.mModuleStepFieldWarnings.add(Pair.of(record.getStep().getCode(), field.getFieldDef().getCode()))) {
                            LOG.logSevere(methodName, "Exception caught while formatting a Date/Timestamp " +
                                    "field {0} with value {1} to epoch millisecond value. Setting value to -1",
                                field.getFieldDef().getCode(), field.getStringValue());
                        }
                        field.setRawValue(-1L);
                    }
                }
            });

            return record;
        });

        // Translation processing applies only to CSSEnvironment sources; any other data source
        // passes records through unchanged.
        if (this.mDataSource instanceof CSSEnvironment environment) {
            records = new TranslationProcessResolver(records, environment, this.mDataRecordStoreFactory)
                .process(pDataNode.getFetchContext());
        }

        LOG.logFinestExiting(methodName);
        return records;
    }

    /**
     * Initializes the data node.
     *
     * @param pFetchContext This node's fetch context.
     * @param pParentNode The parent node, if this is a sub step node.
     * @return The init'ed {@link ModuleStepDataNode}.
     */
    private ModuleStepDataNode initializeDataNode(ModuleStepFetchContext pFetchContext, @Nullable ModuleStepDataNode pParentNode) {
        ModuleStepDataNode node = new ModuleStepDataNode();
        node.setFetchContext(pFetchContext);
        node.setDataSource(this.mDataSource);
        node.setParent(pParentNode);
        return node;
    }

    /**
     * Creates a new {@link ModuleStepFetchContext} for a step/substep. Fetching the StepFiltersInput per step based
     * on the type of Base or Module step.
     *
     * @param pBaseModuleStep The {@link BaseModuleStep} which will be fetched.
     * @param pStepFilters The {@link StepFiltersInput}'s by step name for all steps to fetch.
     * @param pModuleStep The optional {@link ModuleStep} which will have additional filters and fields applied.
     * @param pParentNode The parent {@link ModuleStepDataNode}, if this fetch context is a sub step.
     * @return The created ModuleStepFetchContext.
     */
    private ModuleStepFetchContext createFetchContext(
        BaseModuleStep pBaseModuleStep,
        Map<String, StepFiltersInput> pStepFilters,
        @Nullable ModuleStep pModuleStep,
        @Nullable ModuleStepDataNode pParentNode) {

        StepFiltersInput stepFilters = null;
        if (pModuleStep != null) {
            stepFilters = pStepFilters.get(pModuleStep.getCode());
        }

        // Filters keyed by the module step code take precedence, with the base step code as the
        // fallback; the result may still be null if neither code is present.
        if (stepFilters == null) {
            stepFilters = pStepFilters.get(pBaseModuleStep.getCode());
        }

        return new ModuleStepFetchContext(pBaseModuleStep, pModuleStep, stepFilters,
            pParentNode != null ? pParentNode.getFetchContext() : null,
            this.mEntity,
            this.mIsPrimarySource);
    }

}
