package jaltenix.css.core.metadata.pojo;

/**
 * Kind of a step format section: D lays out fields as data, T as a title (separator) row.
 */
public enum StepFormatTypeEnum {
    /**
     * Metadata gives these single letters; renaming either breaks existing files.
     */
    D, T
}
