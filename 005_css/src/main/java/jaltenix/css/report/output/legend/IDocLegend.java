package jaltenix.css.report.output.legend;

import jaltenix.css.report.output.document.input.DataRow;

import java.util.List;

/**
 * Document that can accept a legend for output to a report
 */
public interface IDocLegend
{
    /**
     * Writes a legend to the document
     *
     * @param pLegend set of legend entry lines
     */
    void writeLegend(List<DataRow> pLegend);
}
