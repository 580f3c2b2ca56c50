package jaltenix.core.dataaccess.exceptions;

/**
 * Unchecked wrapper for unexpected failures: checked exceptions from JDBC, reflection or I/O, and
 * misuse of the framework.
 */
public class FlexFrameworkException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FlexFrameworkException(String pMessage) {
        super(pMessage);
    }

    /**
     * Throwable takes the cause's toString as the message.
     */
    public FlexFrameworkException(Throwable pCause) {
        super(pCause);
    }
}
