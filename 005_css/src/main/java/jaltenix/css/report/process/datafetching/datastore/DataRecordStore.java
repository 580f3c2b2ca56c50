package jaltenix.css.report.process.datafetching.datastore;

import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * Class stores {@link DataRecord}
 */
public abstract class DataRecordStore {
    private AtomicInteger mTotalCount = new AtomicInteger();
    private boolean       mStoreCalled;


    /**
     * Stores a list of {@link DataRecord} one time.
     * @param pRecords The stream of {@link DataRecord}'s
     * @param pTotalRecordCount The counter of processed records
     * @return this object
     * @param <T> The type extending this class
     */
    @SuppressWarnings("unchecked")
    public <T extends DataRecordStore> T store(Stream<DataRecord> pRecords, AtomicInteger pTotalRecordCount) {
        // Replacing the counter means the caller's AtomicInteger is shared, so its later
        // increments show in getTotalRecordCount().
        mStoreCalled = true;
        mTotalCount = pTotalRecordCount;
        storeDataRecords(pRecords);

        // The input stream is closed once its records are stored, so it cannot be reused by the
        // caller.
        pRecords.close();

        // The unchecked cast lets subclasses chain calls; a wrong T fails at the call site.
        return (T) this;
    }

    /**
     * Stores the actual record. This method may only be called once for a single instance of this store.
     */
    protected abstract void storeDataRecords(Stream<DataRecord> pRecords);

    /**
     * Returns the data records
     * @return a stream of {@link DataRecord}'s
     */
    public abstract Stream<DataRecord> getDataRecords();

    /**
     * The number of records actually stored.
     * @return the number of records stored
     */
    public abstract int getStoredCount();

    /**
     * Returns the number of records processed for this object.
     * @return the number of records processed
     */
    public int getTotalRecordCount() {
        return mTotalCount.get();
    }

    public AtomicInteger getTotalRecords() {
        return mTotalCount;
    }


    @Override
    public String toString() {
        // Before store() is called the counts are not set, so they are not printed.
        if (mStoreCalled) {
            return getClass().getSimpleName() + String.format("{records: %s, filtered records: %s}", getTotalRecordCount(), getStoredCount());
        } else {
            return "DataRecordStore{Not Initialized}";
        }
    }
}
