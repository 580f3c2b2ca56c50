package jaltenix.css.report.output.summary.comparison;

import java.util.List;

/**
 * Contract for class that provides any stats/metrics that should be reported in a Summary Table for Deficient Records
 */
public interface IDeficientStats
{
	/**
	 * Returns a summary record for each step group that contains info about the Deficient records for each step
	 * @return a summary record for each step group that contains info about the Deficient records for each step
	 */
	public List<DeficientRecordSummaryInput> getDeficientInfo();
}
