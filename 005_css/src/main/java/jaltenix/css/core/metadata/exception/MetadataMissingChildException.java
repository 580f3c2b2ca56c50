package jaltenix.css.core.metadata.exception;

/**
 * A metadata object names a child that the metadata does not define.
 */
public class MetadataMissingChildException extends MetadataValidationException {

    private static final long serialVersionUID = 8930420431164957071L;

    public MetadataMissingChildException(String pChildType, String pChildCode, String pRelation, String pParentType,
                                         String pParentName, String pFileName) {
        // For example: "Run Options Group B, Sub Group of Run Options Group ROOT, is not defined
        // in RunOptions.json".
        super(String.format("%s %s, %s of %s %s, is not defined in %s", pChildType, pChildCode, pRelation, pParentType,
                pParentName, pFileName));
    }
}
