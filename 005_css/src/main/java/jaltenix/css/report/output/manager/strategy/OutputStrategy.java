/*
 * Drives the writing of a report document through a fixed lifecycle: setup, then initialize, then
 * for each process group a start, step writes and an end, then complete. Each final lifecycle
 * method wraps a protected hook between before and after notifications to the instrumentation
 * handler, so subclasses decide what is written while instrumentation sees every stage.
 * writeProcessGroupStep splits step data into units by entity, picks the empty or the data path
 * for each unit and gathers the write results. requestDataRecordsForWrite moves to a new document
 * partway through a stream when a splittable document asks for one.
 */
package jaltenix.css.report.output.manager.strategy;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.report.instrumentation.InstrumentationHandler;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IDocSplit;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.document.link.ProcessGroupStepLink;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.OutputDocumentSet;
import jaltenix.css.report.output.summary.OutputSummary;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.DataRecord.DataRecordField;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.SerializationUtils;

/**
 * This class is basically responsible to explain the process of writing the output.
 * For each document output there will be a specific implementation
 * of this class that will dictate the specifics of how to write.
 *
 * Lastly, the mOutputDocumentSet variable is used to write the content into the document.
 */
public abstract class OutputStrategy<T extends IOutputDocument>
{
    private static final FlexLogger LOG = FlexLogger.getLogger(OutputStrategy.class.getName());

    protected OutputDocumentSet<T> mOutputDocumentSet;
    /**
     * The document being written now. initializeDocument replaces it at initialization and again
     * at each split.
     */
    protected T mOutputDocument;
    protected ModuleStepProcessorInput mInput;
    protected OutputConfiguration mOutputConfiguration;
    /**
     * Built in setup. Every lifecycle method uses it, so setup must be called before initialize.
     */
    protected InstrumentationHandler<IOutputInstrumentation> mInstrumentationHandler;
    /**
     * Private copies of the instrumentation given to the constructor. It stays null when the
     * no-argument constructor is used or the list is empty.
     */
    private List<IOutputInstrumentation> mInstrumentation;
    /**
     * Set at the start of each writeProcessGroupStep and never cleared, so it still holds the last
     * step after writing ends.
     */
    private ProcessGroupStep mCurrentProcessGroupStep;

    public OutputStrategy()
    {
    }

    /**
     * Each instrumentation is deep-copied through Java serialization, so this strategy's
     * instrumentation state is kept separate from the objects the caller passed in.
     */
    public OutputStrategy(List<? extends IOutputInstrumentation> pInstrumentation)
    {
        if (FlexCommonUtils.isNotEmpty(pInstrumentation))
            mInstrumentation = pInstrumentation.stream()
                                               .map(SerializationUtils::clone)
                                               .toList();
    }

    //TODO: document document set should be private with a protected getter method
    public void setup(OutputDocumentSet<T> pDocumentSet, OutputConfiguration pConfiguration)
    {
        // Must run before initialize, because it builds the handler that all the lifecycle methods
        // notify.
        mOutputDocumentSet = pDocumentSet;
        mOutputConfiguration = pConfiguration;

        List<IOutputInstrumentation> outputConfigurations = new ArrayList<>(getOutputInstrumentation());
        // Only OutputSummary instances carry an order: they sort by their sort number, and every
        // other instrumentation gets Integer.MAX_VALUE and sorts after them. List.sort is stable,
        // so ties keep the order from getOutputInstrumentation. Example: summaries numbered 2 and
        // 1 plus one plain instrumentation become 1, 2, plain.
        outputConfigurations.sort(
                Comparator.comparingInt(s -> {
                    if (s instanceof OutputSummary summarySection)
                        return summarySection.getSortNumber();
                    return Integer.MAX_VALUE;
                })
        );

        mInstrumentationHandler = new InstrumentationHandler<>(outputConfigurations);

        // Instrumentation supplied to the constructor is given to the handler after it is built
        // from the sorted list, and is not part of that sort.
        if (FlexCommonUtils.isNotEmpty(mInstrumentation))
            mInstrumentationHandler.addInstrumentation(mInstrumentation);

        // Every registered instrumentation receives the configuration here, before any document
        // exists.
        mInstrumentationHandler.notify(inst -> inst.setOutputConfiguration(pConfiguration));
    }

    public T getOutputDocument()
    {
        return mOutputDocument;
    }

    protected OutputConfiguration getOutputConfiguration()
    {
        return mOutputConfiguration;
    }

    /**
     * The default onInitialize creates the first document and announces it to instrumentation, so
     * the document already exists when afterDocInitialize runs.
     */
    public final void initialize(ModuleStepProcessorInput pInput)
    {
        mInstrumentationHandler.notify(inst -> inst.beforeDocInitialize(pInput));

        onInitialize(pInput);

        mInstrumentationHandler.notify(inst -> inst.afterDocInitialize(pInput));
    }

    /**
     * Call after initialize. The default finalizes only the current document, because documents
     * replaced by a split were finalized when they were replaced.
     */
    public final void complete(ModuleStepProcessorInput pInput)
    {
        mInstrumentationHandler.notify(inst -> inst.beforeDocFinalize(pInput));

        onFinalize(pInput);

        mInstrumentationHandler.notify(inst -> inst.afterDocFinalize(pInput));
    }

    /**
     * Both group hooks are wrapped with notifications; the base hooks do nothing.
     */
    public final void processGroupStart(ProcessGroup pProcessGroup)
    {
        mInstrumentationHandler.notify(inst -> inst.beforeDocProcessGroupStart(pProcessGroup));

        onProcessGroupStart(pProcessGroup);

        mInstrumentationHandler.notify(inst -> inst.afterDocProcessGroupStart(pProcessGroup));
    }

    public final void processGroupEnd(ProcessGroup pProcessGroup)
    {
        mInstrumentationHandler.notify(inst -> inst.beforeDocProcessGroupEnd(pProcessGroup));

        onProcessGroupEnd(pProcessGroup);

        mInstrumentationHandler.notify(inst -> inst.afterDocProcessGroupEnd(pProcessGroup));
    }

    /**
     * Writes all data related to the same step
     *
     * @param pProcessGroupStep the Process instance
     * @param pProcessGroupStepDatasets the Results from invoking the queries
     */
    public void writeProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pProcessGroupStepDatasets)
    {
        mCurrentProcessGroupStep = pProcessGroupStep;

        // Each inner list is one writing unit. By default there is one unit per entity name, in
        // the HashMap order that groupingBy produces, so the order of entities is not guaranteed.
        for (List<OutputStepData> envDataByEntity : getStepGroupingData(pProcessGroupStepDatasets))
        {
            // allMatch returns true for an empty list, so a unit with no data sets counts as
            // empty.
            boolean isDataEmpty = envDataByEntity.stream().allMatch(env -> env.getFilteredRecordCount() == 0);

            mInstrumentationHandler.notify(inst -> inst.beforeDocWriteProcessGroupStep(pProcessGroupStep, envDataByEntity));

            // With the exclusion option on, an empty unit skips its title and
            // beforeWriteProcessGroupStep. onEmptyProcessGroupStep, the zero-count results and
            // both surrounding write notifications still run for it.
            if (mOutputConfiguration.shouldExcludeStepsWithNoData() && isDataEmpty)
                LOG.logFiner("writeProcessGroupStep",
                            "Exclude Steps With No Data option was enabled. " +
                            "Step {0}-{1} is being excluded from the report since it has no data.",
                            pProcessGroupStep.getProcessGroup().getName(),
                            pProcessGroupStep.getModuleStep().getCode());
            else
            {
                mInstrumentationHandler.notify(inst -> inst.beforeDocWriteProcessGroupStepTitle(pProcessGroupStep, envDataByEntity));

                onWriteProcessGroupStepTitle(pProcessGroupStep, envDataByEntity);

                mInstrumentationHandler.notify(inst -> inst.afterDocWriteProcessGroupStepTitle(pProcessGroupStep, envDataByEntity));

                beforeWriteProcessGroupStep(pProcessGroupStep, envDataByEntity);
            }

            List<OutputStepWriteResult> writeResults = new ArrayList<>();

            // Empty units never reach onWriteProcessGroupStep; instead each of their data sets is
            // reported with a count of 0.
            if (isDataEmpty)
            {
                onEmptyProcessGroupStep(pProcessGroupStep, envDataByEntity);

                writeResults.addAll(envDataByEntity.stream().map(ed -> new OutputStepWriteResult(ed, 0)).toList());
            }
            else
            {
                writeResults.addAll(onWriteProcessGroupStep(pProcessGroupStep, envDataByEntity));

            }

            mInstrumentationHandler.notify(inst -> inst.afterDocWriteProcessGroupStep(pProcessGroupStep, writeResults));
        }
    }

    /**
     * Grouping uses the entity's name, so data sets from different entities that share a name fall
     * into one unit. A null entity or a null entity name throws NullPointerException.
     */
    protected List<List<OutputStepData>> getStepGroupingData(List<OutputStepData> pProcessGroupStepDatasets)
    {
        return shouldSplitEntities() ?
                new ArrayList<>(
                        pProcessGroupStepDatasets.stream()
                                .collect(Collectors.groupingBy(osd -> osd.getEntity().getName())).values()
                ) :
                List.of(pProcessGroupStepDatasets);
    }

    /**
     * The label uses the step's short name when it is not empty, otherwise its full name, and is
     * null when there is no module step. The id is the internal reference computed by
     * ProcessGroupStepLink.
     */
    protected TextValue getSectionText(ProcessGroupStep pProcessGroupStep)
    {
        ModuleStep moduleStep = pProcessGroupStep.getModuleStep();

        String moduleStepLabel = null;
        if (moduleStep != null)
        {
            String shortName = moduleStep.getShortName();
            if (FlexCommonUtils.isNotEmpty(shortName))
                moduleStepLabel = shortName;
            else
                moduleStepLabel = moduleStep.getName();
        }

        String internalRef = ProcessGroupStepLink.getProcessGroupStepInternalRef(pProcessGroupStep);

        return new TextValue(moduleStepLabel).withId(internalRef);
    }

    /**
     * Hook for initializing the strategy
     * @param pInput
     */
    protected void onInitialize(ModuleStepProcessorInput pInput)
    {
        // A subclass that overrides this must still store the input and create the document, or
        // call super, because later steps rely on mOutputDocument being set.
        this.mInput = pInput;
        initializeDocument();
    }

    /**
     * Generic method to prepare and start the initialization of the document
     */
    protected void initializeDocument()
    {
        // Each call takes a new document from the set, initializes it with the configuration and
        // announces it to every instrumentation, so instrumentation always holds the newest
        // document.
        mOutputDocument = mOutputDocumentSet.getNewDocument();
        mOutputDocument.initializeDocument(getOutputConfiguration());
        mInstrumentationHandler.notify(inst -> inst.setOutputDocument(mOutputDocument));
    }

    protected void onProcessGroupStart(ProcessGroup pProcessGroup)
    {
    }

    protected void onProcessGroupEnd(ProcessGroup pProcessGroup)
    {
    }

    public void beforeStepDataSourceFetch(ProcessGroupStep pProcessGroupStep, ModuleStepFetchContext pFetchContext, CSSDataSource pEnvironment)
    {
    }

    /**
     * Called only for units with at least one filtered record. The results it returns are passed
     * to afterDocWriteProcessGroupStep.
     */
    public abstract List<OutputStepWriteResult> onWriteProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pEnvironmentData);

    public void onEmptyProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pNodeData)
    {
    }

    public void onWriteProcessGroupStepTitle(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pEnvironmentData)
    {
    }

    protected void beforeWriteProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pEnvironmentData)
    {
    }

    protected void finalizeDocument(ModuleStepProcessorInput pInput)
    {
        getOutputDocument().finalizeDocument();
    }

    /**
     * Hook for finalizing the strategy
     */
    protected void onFinalize(ModuleStepProcessorInput pInput)
    {
        finalizeDocument(pInput);
    }

    /**
     * Declares list of instrumentation to be used for this report
     * @return Empty list by default but usually it should provide a list of project specific instrumentation
     */
    public List<IOutputInstrumentation> getOutputInstrumentation()
    {
        return new ArrayList<>();
    }

    public InstrumentationHandler<IOutputInstrumentation> getInstrumentationHandler()
    {
        return mInstrumentationHandler;
    }

    protected boolean isInformationOnlyRecord(DataRecord pRecord, ProcessGroupStep pProcessGroupStep)
    {
        // The answer comes from InstrumentationHandler.run, which receives each instrumentation's
        // verdict and an identity mapping; how the verdicts are combined is decided by the
        // handler.
        return mInstrumentationHandler.run(
                inst -> inst.isInformationalRecord(pRecord, pProcessGroupStep),
                r -> r
        );
    }

    protected boolean isRecordCreated(DataRecord pRecord, boolean pIsInformationOnlyRecord)
    {
        // An informational record is never reported as created, and in that case the
        // instrumentation is not asked.
        if (pIsInformationOnlyRecord)
            return false;

        return mInstrumentationHandler.run(
                inst -> inst.isRecordCreated(pRecord),
                r -> r
        );
    }

    protected boolean isRecordUpdated(DataRecord pRecord, boolean pIsInformationOnlyRecord)
    {
        // As with creation, an informational record is never reported as updated, and the
        // instrumentation is not asked.
        if (pIsInformationOnlyRecord)
            return false;

        return mInstrumentationHandler.run(
                inst -> inst.isRecordUpdated(pRecord),
                r -> r
        );
    }

    protected List<TextStyle> getDataRecordValueStyle(DataRecord pRecord)
    {
        // The configured value style always comes first, and instrumentation styles follow in
        // handler order, with null styles skipped. List.of is wrapped in an ArrayList so the
        // styles can be appended.
        List<TextStyle> recordValuesStyles = new ArrayList<>(List.of(getOutputConfiguration().getDataValueStyle()));
        mInstrumentationHandler.notify(inst -> {
            TextStyle instTextStyle = inst.getRecordValueStyle(pRecord);
            if (instTextStyle != null)
                recordValuesStyles.add(instTextStyle);
        });
        return recordValuesStyles;
    }

    /**
     * This method will return whether the field should be displayed on a data record or not.
     *
     * @param pRecordField The data record field to check for display
     * @param isInfomationalRecord If it is informational, it should not be displayed depending on how it is configured
     * @return if the field should be displayed
     */
    protected boolean shouldHideDataRecordField(@Nullable DataRecordField pRecordField, boolean isInfomationalRecord)
    {
        // If this is informational, it will only be displayed if the field is one of the identifying fields
        if (isInfomationalRecord && (
                pRecordField == null ||
                FlexCommonUtils.isEmpty(pRecordField.getFieldDef().getIdentifying())
        )) return true;

        // If the field was explicitly marked as hidden, it should not be displayed
        if (pRecordField != null && pRecordField.getFieldDef().isHidden()) return true;

        // Reached only when neither rule above hides the field. For a non-informational record,
        // pRecordField can still be null here and is passed to instrumentation as it is.
        return mInstrumentationHandler.run(
                inst -> inst.shouldFilterDataRecordField(pRecordField),
                hide -> hide
        );
    }

    protected Stream<DataRecord> requestDataRecordsForWrite(OutputStepData pData)
    {
        Stream<DataRecord> stream = pData.getDataRecords();

        // The split check runs inside peek, so it happens lazily as each record is pulled and
        // before that record is written downstream. A record that triggers a split therefore goes
        // into the new document. Nothing runs until the stream is consumed.
        stream = stream.peek(record -> {
            IOutputDocument outputDoc = getOutputDocument();
            if (outputDoc instanceof IDocSplit splitDoc)
            {
                if (splitDoc.needsNewDocument())
                {
                    LOG.logInfo("getDataRecords", "New document requested for {0}", getOutputDocument());
                    T currentDocument = getOutputDocument();

                    // The order matters here. The new document is created and announced first.
                    // onRequestNewDocument then sees both documents. The old document is finalized
                    // last, after the hook has had its chance to read it.
                    initializeDocument();

                    T nextDocument = getOutputDocument();
                    onRequestNewDocument(currentDocument, nextDocument);

                    currentDocument.finalizeDocument();
                }
            }
        });
        return stream;
    }

    /**
     * Called at each split with the old document, not yet finalized, and the new, already
     * initialized one. The default does nothing.
     */
    public void onRequestNewDocument(T pCurrentDocument, T pNextDocument)
    {
    }

    public ProcessGroupStep getCurrentProcessGroupStep()
    {
        return mCurrentProcessGroupStep;
    }

    /**
     * Returning false makes writeProcessGroupStep treat all data sets of a step as one unit, with
     * no grouping by entity.
     */
    protected boolean shouldSplitEntities()
    {
        return true;
    }

    /**
     * Pairs a data set with the number of records written for it; data sets in empty units always
     * get 0.
     */
    public record OutputStepWriteResult(OutputStepData outputStep, int count) {}
}
