/*
 * Reports a required attribute missing from a metadata object, for example "List data SQL is
 * missing for Run Option X in RunOptions.json".
 */
package jaltenix.css.core.metadata.exception;

/**
 * A metadata object lacks an attribute it must have.
 */
public class MetadataMissingAttributesException extends MetadataValidationException {

    private static final long serialVersionUID = -6675069209370651528L;

    public MetadataMissingAttributesException(String pAttribute, String pObjectType, String pObjectCode, String pFileName) {
        super(String.format("%s is missing for %s %s in %s", pAttribute, pObjectType, pObjectCode, pFileName));
    }
}
