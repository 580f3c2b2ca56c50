package jaltenix.css.core.metadata;

import jaltenix.css.core.metadata.exception.MetadataReadException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Entry point for encrypted ({@code .enc}) metadata. This build has no decoder for it: an encrypted
 * file is refused, and metadata is read from its plain file.
 */
public final class MetadataEncryption {

    /**
     * Static methods only, so there are no instances.
     */
    private MetadataEncryption() {
    }

    /**
     * @param pEncryptedStream stream of a {@code .enc} metadata file; the caller closes it
     * @param pExecInternalKey licence internal key of the run
     * @throws MetadataReadException always: encrypted metadata cannot be read
     */
    public static InputStream _cipherInputStream(InputStream pEncryptedStream, String pExecInternalKey) throws IOException {
        // The stream is not read, and the caller still closes it. Every call throws, whatever the
        // arguments.
        throw new MetadataReadException("*.enc", "Encrypted metadata cannot be read; only plain metadata files are supported");
    }
}
