package jaltenix.css.core.metadata.pojo;

/**
 * How a check-exists condition is answered.
 */
public enum CheckExistsConditionType {
    /**
     * Metadata names these constants as written; renaming one breaks existing files.
     */
    SQL, GROOVY
}
