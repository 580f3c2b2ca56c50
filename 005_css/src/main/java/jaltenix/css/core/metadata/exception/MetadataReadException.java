package jaltenix.css.core.metadata.exception;

/**
 * A metadata file could not be found, read or parsed.
 */
public class MetadataReadException extends RuntimeException {

    private static final long serialVersionUID = -3021736648237470912L;

    public MetadataReadException(String pFileName, String pMessage) {
        this(pFileName, pMessage, null);
    }

    public MetadataReadException(String pFileName, String pMessage, Throwable pCause) {
        // The file name follows the message in brackets; the cause may be null.
        super(String.format("%s [%s]", pMessage, pFileName), pCause);
    }
}
