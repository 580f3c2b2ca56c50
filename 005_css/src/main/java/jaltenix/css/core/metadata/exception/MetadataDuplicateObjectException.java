package jaltenix.css.core.metadata.exception;

/**
 * Two metadata objects of one type share a code.
 */
public class MetadataDuplicateObjectException extends MetadataValidationException {

    private static final long serialVersionUID = -2474385810474035573L;

    public MetadataDuplicateObjectException(String pObjectType, String pCode, String pFileName) {
        // For example: "Run Option A is defined more than once in RunOptions.json".
        super(String.format("%s %s is defined more than once in %s", pObjectType, pCode, pFileName));
    }
}
