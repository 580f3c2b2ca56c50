package jaltenix.css.core.metadata.exception;

/**
 * Metadata was read but breaks a rule the plugin relies on.
 */
public class MetadataValidationException extends RuntimeException {

    private static final long serialVersionUID = 4410235087112925874L;

    /**
     * Base of the duplicate, missing attribute and missing child failures.
     */
    public MetadataValidationException(String pMessage) {
        super(pMessage);
    }
}
