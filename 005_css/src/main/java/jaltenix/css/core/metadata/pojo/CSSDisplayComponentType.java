package jaltenix.css.core.metadata.pojo;

/**
 * The input widget a client shows for a property definition.
 */
public enum CSSDisplayComponentType {
    /**
     * Metadata names these constants as written; renaming one breaks existing files.
     */
    TEXT, TEXTAREA, PASSWORD, CHECKBOX, SELECT, DATE, DATETIME
}
