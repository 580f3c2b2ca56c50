package jaltenix.css.report.process.datafetching.datastore;

/**
 * Each get() should return a fresh store, since a store accepts records only once.
 */
@FunctionalInterface
public interface DataRecordStoreFactory {
    /**
     * Returns a new instance of a {@link DataRecordStore} to store data records
     * @return The DataRecordStore
     */
    DataRecordStore get();
}
