/*
 * Stores a stream of data records as one JSON array in a temporary file and reads them back as a
 * lazy stream. Both directions use a single ObjectMapper whose custom serializer and deserializer
 * share the step cache. storeDataRecords creates that cache before the mapper is first built, so
 * step codes written to the file can be resolved when reading. Records must be stored before they
 * are read; until then getDataRecords returns an empty stream.
 */
package jaltenix.css.report.process.datafetching.datastore.file;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStore;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Implementation of the {@link DataRecordStore} that stores the records into a json file and can get the records back from a file.
 */
public class FileDataRecordStore extends DataRecordStore {
    private static final FlexLogger LOG = FlexLogger.getLogger(FileDataRecordStore.class.getName());

    /** Module Step cache for serialization and deserialization */
    private Map<String, BaseModuleStep> mModuleStepCache;

    /**
     * Created lazily by createTempFile and reused by every later read.
     */
    protected File mTempFile;
    private ObjectMapper mJsonMapper;
    private AtomicInteger mStoredCount;
    private File mTempDirectory;

    public FileDataRecordStore() {
    }

    public FileDataRecordStore(File pTempDirectory) {
        mTempDirectory = pTempDirectory;
    }

    @Override
    protected void storeDataRecords(Stream<DataRecord> pRecords) {
        // The cache must exist before getJsonObjectMapper runs below, because the mapper captures
        // this map reference when it is first built.
        mModuleStepCache = new HashMap<>();
        mStoredCount = new AtomicInteger(0);

        JsonFactory factory = getJsonObjectMapper().getFactory();
        try (FileOutputStream fos = new FileOutputStream(createTempFile());
             OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
             JsonGenerator generator = factory.createGenerator(osw)) {
            generator.writeStartArray();

            pRecords.forEach(record -> {
                try {
                    generator.writeObject(record);
                    mStoredCount.incrementAndGet();
                } catch (IOException pE) {
                    // The lambda cannot throw checked exceptions, so write failures leave as
                    // RuntimeException; the outer catch only wraps IOExceptions raised while
                    // opening or closing the file.
                    throw new RuntimeException(pE);
                }
            });

            // Closes the top-level array so the file is one valid JSON document;
            // try-with-resources then flushes and closes the generator, writer and stream.
            generator.writeEndArray();
        } catch (IOException e) {
            throw new FlexRuntimeException(e);
        }
    }

    @Override
    public synchronized Stream<DataRecord> getDataRecords() {
        if (mTempFile == null) {
            return Stream.of();
        }

        ObjectMapper mapper = getJsonObjectMapper();
        try {
            InputStream in = new FileInputStream(mTempFile);
            // Because the file's root is an array, the iterator steps through its elements one
            // record at a time instead of loading everything.
            MappingIterator<DataRecord> iterator = mapper.readerFor(DataRecord.class).readValues(in);

            Spliterator<DataRecord> spliterator = Spliterators.spliteratorUnknownSize(iterator, 0);
            Stream<DataRecord> stream = StreamSupport.stream(spliterator, false);

            // Each call opens its own file handle, which is released only when the caller closes
            // the returned stream, for example with try-with-resources.
            return stream.onClose(() -> {
                try {
                    iterator.close();
                    in.close();
                } catch (IOException e1) {
                    throw new UncheckedIOException(e1);
                }
            });

        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public int getStoredCount() {
        return mStoredCount.get();
    }

    private File createTempFile() throws IOException {
        if (mTempFile == null) {
            // A null directory makes File.createTempFile use the system default temp directory;
            // the name gets the _css prefix and .json suffix.
            mTempFile = File.createTempFile("_css", ".json", mTempDirectory);
            mTempFile.deleteOnExit();
        }

        return mTempFile;
    }

    private ObjectMapper getJsonObjectMapper() {
        if (mJsonMapper == null) {
            mJsonMapper = new ObjectMapper();

            SimpleModule module = new SimpleModule();
            module.addSerializer(DataRecord.class, new DataRecordFileSerializer(mModuleStepCache));
            module.addDeserializer(DataRecord.class, new DataRecordFileDeserializer(mModuleStepCache));

            mJsonMapper.registerModule(module);
        }

        return mJsonMapper;
    }
}
