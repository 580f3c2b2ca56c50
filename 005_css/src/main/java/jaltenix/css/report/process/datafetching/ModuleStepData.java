package jaltenix.css.report.process.datafetching;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStore;
import jaltenix.css.report.process.datafetching.message.ModuleStepMessage;
import jaltenix.css.report.process.input.ModuleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * Stores a Module Step's data fetched from an environment and any associated messages (warnings or errors) generated
 * in the process of fetching the data.
 */
@SuppressWarnings("squid:S1192")
public class ModuleStepData {

    private DataRecordStore mDataStore;
    private CSSDataSource mDataSource;
    private List<ModuleStepMessage> mMessages = new ArrayList<>();
    private TopLevelBaseModuleStep mStep;
    private ModuleEntity mEntity;

    /**
     * Modifiers run in the order they were added, each getting the stream returned by the previous
     * one, and the list is never cleared, so every later call to getDataRecords applies all of
     * them again.
     */
    private final List<Function<Stream<DataRecord>, Stream<DataRecord>>> mStreamModifiers = new ArrayList<>();

    /**
     * Adds a dynamic data transformation function. Used for performing data transformations
     * after a {@link ModuleStepData} is created.
     *
     * @param modifier the function which will operate on the data record stream.
     */
    public void addModifier(Function<Stream<DataRecord>, Stream<DataRecord>> modifier) {
        this.mStreamModifiers.add(modifier);
    }

    public TopLevelBaseModuleStep getStep() {
        return this.mStep;
    }

    public void setStep(TopLevelBaseModuleStep pStep) {
        this.mStep = pStep;
    }

    public ModuleEntity getEntity() {
        return this.mEntity;
    }

    public void setEntity(@Nullable ModuleEntity pEntity) {
        this.mEntity = pEntity;
    }

    public List<ModuleStepMessage> getMessages() {
        return mMessages;
    }

    public void setMessages(List<ModuleStepMessage> pMessages) {
        this.mMessages = pMessages;
    }

    /**
     * Both counts require setDataStore to have been called first; otherwise mDataStore is null and
     * these throw.
     */
    public int getTotalRecordCount() {
        return mDataStore.getTotalRecordCount();
    }

    public int getFilteredRecordCount() {
        return mDataStore.getStoredCount();
    }

    /**
     * @return A stream of this StepData's {@link DataRecord}s, with any added modifiers applied.
     */
    public Stream<DataRecord> getDataRecords() {
        // A new stream is built on every call and the modifiers are applied lazily to it, so
        // adding a modifier affects later calls but not streams already handed out.
        Stream<DataRecord> stream = mDataStore.getDataRecords();

        // Apply any transformations requested by the caller
        for (Function<Stream<DataRecord>, Stream<DataRecord>> modifier : mStreamModifiers) {
            stream = modifier.apply(stream);
        }
        return stream;
    }

    public void setDataStore(DataRecordStore pDataStore) {
        this.mDataStore = pDataStore;
    }

    public CSSDataSource getDataSource() {
        return this.mDataSource;
    }

    public void setDataSource(CSSDataSource pDataSource) {
        this.mDataSource = pDataSource;
    }
}
