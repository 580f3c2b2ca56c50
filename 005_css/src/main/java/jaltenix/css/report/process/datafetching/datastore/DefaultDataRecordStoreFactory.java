/*
 * Supplies the data record store for a fetch. It prefers a file-backed store in the configured
 * temp directory and falls back to an in-memory store when constructing the file store throws. The
 * no-argument constructor leaves the directory null, which the file store passes on to
 * File.createTempFile, so the system default temp directory is used.
 */
package jaltenix.css.report.process.datafetching.datastore;

import jaltenix.css.report.process.datafetching.datastore.file.FileDataRecordStore;
import jaltenix.css.report.process.datafetching.datastore.memory.MemoryDataRecordStore;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;

import javax.annotation.Nullable;

/**
 * Default implementation of a {@link DataRecordStoreFactory}. This implementation will return a {@link FileDataRecordStore},
 * falling back to a {@link MemoryDataRecordStore} if that fails.
 */
public class DefaultDataRecordStoreFactory implements DataRecordStoreFactory {
    private static final FlexLogger LOG = FlexLogger.getLogger(DefaultDataRecordStoreFactory.class.getName());

    @Nullable
    private File                    mTempFileDirectory;

    public DefaultDataRecordStoreFactory() {
    }

    public DefaultDataRecordStoreFactory(File pTempFileDirectory) {
        mTempFileDirectory = pTempFileDirectory;
    }

    @Override
    public DataRecordStore get() {
        final String methodName = "get";
        DataRecordStore store = getStore();
        LOG.logFinest(methodName, "Using store {0}", store.getClass().getSimpleName());
        return store;
    }

    private DataRecordStore getStore() {
        final String methodName = "getStore";
        DataRecordStore store = null;
        try {
            store = new FileDataRecordStore(mTempFileDirectory);
        } catch (Throwable t) {
            LOG.logSevere(methodName, t, "Failed initializing data store. Falling back to memory data store");
            store = new MemoryDataRecordStore();
        }
        return store;
    }
}
