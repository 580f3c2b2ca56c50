/*
 * Unchecked exception for the Flex code carrying a message, a cause or both; the two-string form
 * folds a code into the message text.
 */
package jaltenix.ff.common.core.exceptions;

/** Unchecked exception of the Flex code. */
public class FlexRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FlexRuntimeException(String pMessage) {
        super(pMessage);
    }

    public FlexRuntimeException(Throwable pCause) {
        super(pCause);
    }

    public FlexRuntimeException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    /** The message is "code: message". */
    public FlexRuntimeException(String pCode, String pMessage) {
        // The code lives only inside the message text.
        super(pCode + ": " + pMessage);
    }
}
