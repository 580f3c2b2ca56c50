package jaltenix.css.report.output.index;

import java.util.List;

/**
 * Document that can accept output processors or steps, which lazily builds the index in order to make it easy to add
 * in additional information
 */
public interface IDocDeferredIndex
        extends IDocIndex
{
    /**
     * Writes the index entries
     *
     * @param pEntries Index entries
     */
    void writeIndex(List<IndexEntry> pEntries);

    /**
     * Writes an index marker, which can be used to find the location of the index on the document
     */
    void writeIndexMarker();
}
