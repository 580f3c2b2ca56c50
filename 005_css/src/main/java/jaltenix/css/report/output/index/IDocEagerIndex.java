package jaltenix.css.report.output.index;

import java.util.List;

/**
 * Document that writes out the entire index immediately
 */
public interface IDocEagerIndex
        extends IDocIndex
{
    /**
     * Writes the index entries
     *
     * @param pEntries Index entries
     */
    void writeIndex(List<IndexEntry> pEntries);
}
