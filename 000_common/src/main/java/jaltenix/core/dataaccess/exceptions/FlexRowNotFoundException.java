package jaltenix.core.dataaccess.exceptions;

/**
 * Thrown when a row looked up by its key does not exist.
 */
public class FlexRowNotFoundException extends FlexAPIException {

    private static final long serialVersionUID = 1L;

    public static final String ROW_NOT_FOUND = "FDA-00002";

    public FlexRowNotFoundException(Object pKey, String pObjectName) {
        // Argument {0} is the object name and {1} the key; a null key reads "null".
        super(ROW_NOT_FOUND, pObjectName, String.valueOf(pKey));
        setErrorAttributeName(pObjectName);
    }
}
