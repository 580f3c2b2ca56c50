/*
 * Wraps the fetched data for one step, entity and data source, and passes its messages, counts and
 * metadata through to output code. Record access is package-private, so outside this package
 * records are reached through OutputStrategy.requestDataRecordsForWrite. isInvalid derives the
 * data's validity from its messages.
 */
package jaltenix.css.report.output.manager.strategy;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.datafetching.message.ModuleStepMessage;
import jaltenix.css.report.process.input.ModuleEntity;

import java.util.List;
import java.util.stream.Stream;

public class OutputStepData
{
    private final ModuleStepData mData;

    public OutputStepData(ModuleStepData pData)
    {
        mData = pData;
    }

    public List<ModuleStepMessage> getMessages()
    {
        return mData.getMessages();
    }

    public TopLevelBaseModuleStep getStep()
    {
        return mData.getStep();
    }

    public ModuleEntity getEntity()
    {
        return mData.getEntity();
    }

    public int getTotalRecordCount()
    {
        return mData.getTotalRecordCount();
    }

    public int getFilteredRecordCount()
    {
        return mData.getFilteredRecordCount();
    }

    public CSSDataSource getDataSource()
    {
        return mData.getDataSource();
    }

    /**
     * Returns the records as a Stream, so they can be read lazily as the writer pulls them.
     */
    Stream<DataRecord> getDataRecords()
    {
        return mData.getDataRecords();
    }

    /**
     * True when at least one message is critical. A null message list, or a list without critical
     * messages, counts as valid.
     */
    public boolean isInvalid()
    {
        return getMessages() != null && getMessages().stream().anyMatch(ModuleStepMessage::isCritical);
    }

    @Override
    public String toString()
    {
        return "OutputStepData{" +
               "mEntity=" + getEntity() +
               ", mDataSource=" + getDataSource() +
               ", mStep=" + getStep() +
               '}';
    }
}
