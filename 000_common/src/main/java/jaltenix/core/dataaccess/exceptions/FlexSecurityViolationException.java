package jaltenix.core.dataaccess.exceptions;

/**
 * Thrown when the current user lacks a permission.
 */
public class FlexSecurityViolationException extends FlexAPIException {

    private static final long serialVersionUID = 1L;

    public FlexSecurityViolationException(String pCode, Object... pArgs) {
        // The code and arguments are passed through unchanged.
        super(pCode, pArgs);
    }
}
