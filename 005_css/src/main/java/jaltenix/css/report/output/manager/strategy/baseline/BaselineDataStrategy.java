/*
 * Writes each process-group step's data records as structured nodes. When the step data belongs to
 * a non-default entity, the records are wrapped in ENTITY open and close markers. writeStep is the
 * shared path for written and empty steps: for each OutputStepData it chooses wrapped or bare
 * writing and returns one record count per item. Record streams come from the superclass; when
 * date formatting is enabled through the constructor, each record is first passed through
 * DataRecordDisplayFormatter. While an entity's records are being written, mCurrentEntityName
 * holds its name, so onRequestNewDocument can close the entity in the old document and reopen it
 * in the new one when output rolls over.
 */
package jaltenix.css.report.output.manager.strategy.baseline;

import jaltenix.css.report.output.document.input.DataNode;
import jaltenix.css.report.output.document.input.DataNode.TextNodeValue;
import jaltenix.css.report.output.document.interfaces.IStructuralDoc;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.output.manager.strategy.report.DataRecordDisplayFormatter;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Output strategy to create a baseline
 */
public class BaselineDataStrategy extends OutputStrategy<IStructuralDoc>
{

    private static final FlexLogger LOG = FlexLogger.getLogger(BaselineDataStrategy.class.getName());

    /**
     * Should date fields be formatted?
     */
    private boolean mFormatDates = false;

    /**
     * Name of the current entity
     */
    private String mCurrentEntityName;

    public BaselineDataStrategy()
    {
        super();
    }

    public BaselineDataStrategy(List<? extends IOutputInstrumentation> pInstrumentation)
    {
        super(pInstrumentation);
    }

    public BaselineDataStrategy(List<? extends IOutputInstrumentation> pInstrumentation, boolean pFormatDates)
    {
        super(pInstrumentation);
        mFormatDates = pFormatDates;
    }

    @Override
    public List<OutputStepWriteResult> onWriteProcessGroupStep(
        ProcessGroupStep pProcessGroupStep,
        List<OutputStepData> pEnvironmentData
    )
    {
        String methodName = "onWriteProcessGroupStep";
        LOG.logFineEntering(methodName, pProcessGroupStep, pEnvironmentData);

        List<OutputStepWriteResult> recordsWritten = writeStep(pEnvironmentData);

        LOG.logFineExiting(methodName);
        return recordsWritten;
    }

    @Override
    public void onEmptyProcessGroupStep(
        ProcessGroupStep pProcessGroupStep,
        List<OutputStepData> pNodeData
    )
    {
        // Runs the superclass handling first, then writes the step exactly like a normal write;
        // the per-item counts from writeStep are dropped because this method returns nothing.
        super.onEmptyProcessGroupStep(pProcessGroupStep, pNodeData);
        writeStep(pNodeData);
    }

    /**
     * Base method to write the supplied step data to output.
     */
    private List<OutputStepWriteResult> writeStep(List<OutputStepData> pData)
    {
        return pData
            .stream()
            .map(
                outputData ->
                {
                    int count = 0;
                    // A null entity or the default entity means the records are written bare, with
                    // no ENTITY wrapper around them.
                    if (outputData.getEntity() != null && !outputData.getEntity().isDefaultEntity())
                    {
                        // The writer is passed as a Supplier so the open marker is written before
                        // any record is requested and the close marker after the stream is
                        // drained.
                        count = writeEntityWrapper(outputData, () -> writeStepData(outputData));
                    }
                    else
                    {
                        count = writeStepData(outputData);
                    }

                    return new OutputStepWriteResult(outputData, count);
                }
            )
            .toList();
    }

    @Override
    protected Stream<DataRecord> requestDataRecordsForWrite(OutputStepData pData)
    {
        Stream<DataRecord> recordStream = super.requestDataRecordsForWrite(pData);
        // format() is called only for its effect on the record, and the same record object is
        // passed downstream.
        return mFormatDates
            ? recordStream
                .map(
                    record ->
                    {
                        new DataRecordDisplayFormatter(record, getOutputConfiguration(), pData.getDataSource())
                            .format();
                        return record;
                    }
                )
            : recordStream;
    }

    /**
     * Wrap the supplied writer with entity open/close tags
     */
    private int writeEntityWrapper(OutputStepData pOutputData, Supplier<Integer> pDataWriter)
    {
        ModuleEntity entity = pOutputData.getEntity();
        // Kept in a field rather than only passed along, because a document switch during
        // pDataWriter.get() needs the name to reopen the entity.
        mCurrentEntityName = entity.getName();

        writeEntityOpen(mCurrentEntityName, getOutputDocument());
        int recordsWritten = pDataWriter.get();
        writeEntityClose(getOutputDocument());

        // Cleared after closing, so a later document switch outside any entity emits no ENTITY
        // markers.
        mCurrentEntityName = null;

        return recordsWritten;
    }

    /**
     * Write the opening tag for the supplied entity
     */
    private void writeEntityOpen(String pEntityName, IStructuralDoc pOutputDoc)
    {
        BaselineOutputUtils.writeEntityOpen(pEntityName, pOutputDoc);
    }

    /**
     * Write the closing tag of the current entity
     */
    private void writeEntityClose(IStructuralDoc pOutputDoc)
    {
        BaselineOutputUtils.writeEntityClose(pOutputDoc);
    }

    /**
     * Write the data records to output
     */
    private int writeStepData(OutputStepData firstEnv)
    {
        Stream<DataRecord> dataRecords = requestDataRecordsForWrite(firstEnv);
        // The step code becomes the node name of every record written for this step.
        String stepCode = firstEnv.getStep().getCode();

        // The filtered record count is written up front as the total, while the returned value is
        // the number of records actually streamed; getOutputDocument is passed as a method
        // reference so each record goes to whichever document is current at that moment.
        return BaselineOutputUtils.writeStepData(
            stepCode,
            firstEnv.getFilteredRecordCount(),
            dataRecords,
            this::getOutputDocument
        );
    }

    @Override
    public void onRequestNewDocument(IStructuralDoc pCurrentDoc, IStructuralDoc pNextDoc)
    {
        super.onRequestNewDocument(pCurrentDoc, pNextDoc);
        // Closes the open entity before the DOCUMENT_CONTINUE link, so the old document's ENTITY
        // marker is balanced.
        if (mCurrentEntityName != null)
        {
            writeEntityClose(pCurrentDoc);
        }

        // The two documents name each other's files, linking them forward and backward.
        pCurrentDoc.writeNode(
            new DataNode()
                .with("DOCUMENT_CONTINUE", new TextNodeValue(pNextDoc.getFile().getName()))
        );
        pNextDoc.writeNode(
            new DataNode()
                .with("PREVIOUS_DOCUMENT", new TextNodeValue(pCurrentDoc.getFile().getName()))
        );

        // Reopens the entity in the new document so its remaining records stay wrapped; for
        // example, entity A spanning two files gets </ENTITY> at the end of the first file and
        // <ENTITY> plus ENTITY_NAME A at the start of the second.
        if (mCurrentEntityName != null)
        {
            writeEntityOpen(mCurrentEntityName, pNextDoc);
        }
    }
}
