package jaltenix.ff.common.core.exceptions;

/** Thrown when a required argument is missing. */
public class FlexMissingArgumentException extends FlexRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked like its parent, so methods need not declare it.
     */
    public FlexMissingArgumentException(String pMessage) {
        super(pMessage);
    }
}
