/*
 * Pairs a step, passed to the SummaryInput base, with one preformatted filter description that
 * FilterSummary prints both inline and in its summary row.
 */
package jaltenix.css.report.output.summary.filter;

import jaltenix.css.report.output.summary.SummaryInput;
import jaltenix.css.report.process.input.ProcessGroupStep;

public class FilterSummaryInput extends SummaryInput {

    private final String mFilterDetails;

    public FilterSummaryInput(ProcessGroupStep pStep, String pFilterDetails) {
        super(pStep);
        mFilterDetails = pFilterDetails;
    }

    public String getFilterDetails() {
        return mFilterDetails;
    }
}
