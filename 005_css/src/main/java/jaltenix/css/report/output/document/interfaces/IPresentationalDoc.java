/*
 * Contract for documents that lay data out for reading, as tables of data rows, free text, blank
 * lines and a summary block with a header and a footer.
 */
package jaltenix.css.report.output.document.interfaces;

import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface IPresentationalDoc extends IOutputDocument
{
    void writeData(List<DataRow> pData, ContainerStyle pHeaderStyle);

    void writeText(TextValue pTxtValue);

    void writeBlankLines(int pNumLinesToWrite);

    void writeSummary(List<DataRow> pSummaryData, TextValue pSummaryHeader, TextValue pSummaryFooter);

    /**
     * Takes the column headers from the keys of the first row whose key-value map is not empty,
     * skipping rows with empty maps, and returns an empty list when no row has any. Key order
     * follows that map's iteration order, and keys present only in later rows are not included.
     */
    default List<TextValue> resolveColumns(List<DataRow> pData)
    {
        for (DataRow r : pData)
        {
            Map<TextValue, TextValue> kv = r.getKeyValues();
            if (FlexCommonUtils.isNotEmpty(kv))
            {
                return new ArrayList<>(kv.keySet());
            }
        }
        return Collections.emptyList();
    }


}
