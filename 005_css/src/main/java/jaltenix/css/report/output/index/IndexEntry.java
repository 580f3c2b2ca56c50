package jaltenix.css.report.output.index;

import jaltenix.css.report.output.document.input.TextValue;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry in the output document index, which is a link or summary of where content can be found within the document
 */
public class IndexEntry
{
    private TextValue mEntry;
    /**
     * Children keep insertion order, which is the order they appear under this entry in the
     * written index.
     */
    private final List<IndexEntry> mChildren = new ArrayList<>();

    /**
     * Creates an IndexEntry.  If you want to add any child entries call {@link #addChildEntry(IndexEntry)}.
     *
     * @param pEntry Text representing the index entry (step name, section name, etc.)
     */
    public IndexEntry(TextValue pEntry)
    {
        // The entry text is stored as given, with no null check, so documents receive whatever was
        // passed.
        mEntry = pEntry;
    }

    /**
     * Get the index entry text.
     *
     * @return Text representing the index entry (step name, section name, etc.), which could include links / styling
     */
    public TextValue getEntry()
    {
        return mEntry;
    }

    /**
     * Adds a child index entry to this index entry.
     *
     * @param pChild Child index entry
     */
    public void addChildEntry(IndexEntry pChild)
    {
        mChildren.add(pChild);
    }

    /**
     * Adds a child index entry to this index entry then returns this entry.  Helpful for building an index entry
     * hierarchy from scratch.
     *
     * @param pChild Child index entry
     *
     * @return This, for chaining
     */
    public IndexEntry withChildEntry(IndexEntry pChild)
    {
        addChildEntry(pChild);
        return this;
    }

    /**
     * Gets the list of child index entries.  To add children use {@link #addChildEntry(IndexEntry)} or {@link
     * #withChildEntry(IndexEntry)}.
     *
     * @return Child index entries
     */
    public List<IndexEntry> getChildren()
    {
        // Returns the live list, not a copy, so callers that add to it change this entry's
        // children directly.
        return mChildren;
    }
}
