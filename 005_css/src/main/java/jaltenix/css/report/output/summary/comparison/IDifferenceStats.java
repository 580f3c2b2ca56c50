package jaltenix.css.report.output.summary.comparison;

import java.util.List;

/**
 * Contract for class that provides any stats/metrics that should be reported in a Summary Table for Differences found between steps that were compared with one another
 */
public interface IDifferenceStats
{
	/**
	 * Returns a summary record for each step group that contains info about the Differences found between steps for each step that were configured to compare
	 * @return a summary record for each step group that contains info about the Differences found between steps for each step that were configured to compare
	 */
	public List<DifferenceSummaryInput> getDifferenceInfo();
}
