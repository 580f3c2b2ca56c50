/*
 * Reports a required input that was not supplied: code FDA-00003, with the input name as its only
 * message argument and as the error attribute.
 */
package jaltenix.core.dataaccess.exceptions;

/**
 * Thrown when a required input is not given.
 */
public class FlexMissingRequiredInputException extends FlexAPIException {

    private static final long serialVersionUID = 1L;

    public static final String MISSING_REQUIRED_INPUT = "FDA-00003";

    public FlexMissingRequiredInputException(String pInputName) {
        super(MISSING_REQUIRED_INPUT, pInputName);
        setErrorAttributeName(pInputName);
    }
}
