package jaltenix.css.report.output.index;

/**
 * Describes an output document that supports an index
 */
public interface IDocIndex
{
    /**
     * Get the index position for the document.  This determines where the content should be placed (start/end)
     * relative to the rest of the content.
     *
     * @return Where the index is placed in relation to the document content ({@link IndexPosition})
     */
    IndexPosition getIndexPosition();


    /**
     * Enumeration describing where the index will be placed in relation to the main body of the report.  These are
     * different from the write methods specified on {@link IndexWriter}, as we need some more granularity there.
     * <p>
     * A document using a deferred index only gets a marker written at this position; the index itself is written when
     * the document is finalized.
     * </p>
     */
    enum IndexPosition
    {
        /**
         * Indicates that the index marks the first thing when building the report
         */
        START,

        /**
         * Indicates that the index is the last thing written to the report
         */
        END
    }
}
