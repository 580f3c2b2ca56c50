package jaltenix.core.dataaccess.exceptions;

/**
 * Thrown when data breaks a rule: a row validator, a required value, an allowed value.
 */
public class FlexValidationException extends FlexAPIException {

    private static final long serialVersionUID = 1L;

    public FlexValidationException(String pCode, Object... pArgs) {
        // The code and arguments are passed through unchanged.
        super(pCode, pArgs);
    }
}
