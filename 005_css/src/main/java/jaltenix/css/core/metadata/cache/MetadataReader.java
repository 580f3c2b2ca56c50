/*
 * Reads metadata files by name from an IMetadataSource and turns them into objects with Jackson,
 * or into plain text. Each read first asks for a copy named with a ".enc" suffix and decrypts it
 * with the key given at construction; otherwise it falls back to the plain file. The stream is
 * closed after every read. A missing file, malformed content or an I/O error surfaces as
 * MetadataReadException naming the file.
 */
package jaltenix.css.core.metadata.cache;

import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.CoercionAction;
import com.fasterxml.jackson.databind.cfg.CoercionInputShape;
import com.fasterxml.jackson.databind.type.LogicalType;

import jaltenix.css.core.metadata.MetadataEncryption;
import jaltenix.css.core.metadata.exception.MetadataReadException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MetadataReader {
    private static final FlexLogger LOG = FlexLogger.getLogger(MetadataReader.class.getName());
    private final IMetadataSource mMetadataSource;
    /**
     * Built once per reader and shared by read and readList.
     */
    private final ObjectMapper mObjectMapper;
    private final String mExecInternalKey;

    public MetadataReader(IMetadataSource pMetadataSource, String pExecInternalKey) {
        mMetadataSource = pMetadataSource;
        mExecInternalKey = pExecInternalKey;
        mObjectMapper = getObjectMapper();
    }

    public <T> List<T> readList(String pFileName, Class<T> pClass) throws MetadataReadException {
        String methodName = "readList";
        LOG.logFinestEntering(methodName, pFileName, pClass);

        // The file must hold a JSON array; each element is bound to pClass.
        List<T> output = readObject(pFileName, stream -> mObjectMapper.readerForListOf(pClass).<List<T>>readValue(stream));
        LOG.logFinestExiting("readList");
        return output;
    }

    public <T> T read(String pFileName, Class<T> pClass) throws MetadataReadException {
        String methodName = "read";
        LOG.logFinestEntering(methodName, pFileName, pClass);

        T output = readObject(pFileName, stream -> mObjectMapper.readValue(stream, pClass));
        LOG.logFinestExiting("read");
        return output;
    }

    public String getReaderSourceName() {
        return mMetadataSource.getClass().getName();
    }

    /**
     * This is the shared open, parse and close path. pReader only parses the already opened stream
     * and must not keep it, because the stream is closed once this method ends.
     */
    protected <T> T readObject(String pFileName, MetadataObjectReader<T> pReader) {
        InputStream stream = null;
        try {
            // Prefer the encrypted file, fall back to the plain one
            {
                // For example, for "groups" the source is asked for "groups.enc" first, and
                // "groups" itself is requested only when that returns null.
                stream = mMetadataSource.getMetadataStream(pFileName + ".enc");
                if (stream != null) {
                    stream = MetadataEncryption._cipherInputStream(stream, mExecInternalKey);
                } else {
                    stream = mMetadataSource.getMetadataStream(pFileName);
                }
            }

            if (stream == null) {
                throw new MetadataReadException(pFileName, "Metadata file not found");
            }
            return pReader.read(stream);
        } catch (DatabindException | StreamReadException e) {
            throw new MetadataReadException(pFileName, "Metadata file is not properly formatted: " + e.getMessage(), e);
        } catch (IOException io) {
            throw new MetadataReadException(pFileName, "Error while trying to access metadata file - " + io, io);
        } finally {
            // This runs on success and on failure, including when no stream was opened.
            FlexCommonUtils.closeInputStream(stream);
        }
    }

    /**
     * Uses the same encrypted-first lookup as readObject, but returns the whole content as text
     * instead of parsing it.
     */
    public String readMultiLineFile(String pFileName) {
        InputStream stream = null;
        try {
            {
                stream = mMetadataSource.getMetadataStream(pFileName + ".enc");
                if (stream != null) {
                    stream = MetadataEncryption._cipherInputStream(stream, mExecInternalKey);
                } else {
                    stream = mMetadataSource.getMetadataStream(pFileName);
                }
            }

            if (stream == null) {
                throw new MetadataReadException(pFileName, "Metadata file not found");
            }
            return FlexFileUtils.readFileAsMultiLineString(stream);
        } catch (IOException io) {
            throw new MetadataReadException(pFileName, "Error while trying to access metadata file - " + io, io);
        } finally {
            FlexCommonUtils.closeInputStream(stream);
        }
    }

    private ObjectMapper getObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // With these settings, an empty string where an enum or a nested object is expected binds
        // as null instead of failing.
        mapper.coercionConfigFor(LogicalType.Enum).setCoercion(CoercionInputShape.EmptyString, CoercionAction.AsNull);
        mapper.coercionConfigFor(LogicalType.POJO).setCoercion(CoercionInputShape.EmptyString, CoercionAction.AsNull);
        return mapper;
    }

    @FunctionalInterface
    protected interface MetadataObjectReader<T> {
        T read(InputStream pStream) throws IOException;
    }
}
