/*
 * Mutable holder for one header group: a caption text and the column headers under it. Both are
 * null until set, and the list is stored as given.
 */
package jaltenix.css.report.output.document.singlerow;

import jaltenix.css.report.output.document.input.TextValue;

import java.util.List;

public class HeaderGroup
{
    private TextValue mGroupText;
    private List<TextValue> mHeaders;

    public TextValue getGroupText()
    {
        return mGroupText;
    }

    public void setGroupText(TextValue pGroupText)
    {
        mGroupText = pGroupText;
    }

    public List<TextValue> getHeaders()
    {
        return mHeaders;
    }

    public void setHeaders(List<TextValue> pHeaders)
    {
        mHeaders = pHeaders;
    }
}
