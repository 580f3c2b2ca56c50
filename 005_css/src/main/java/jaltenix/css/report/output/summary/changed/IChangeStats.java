package jaltenix.css.report.output.summary.changed;

import java.util.List;

/**
 * Contract for class that provides any stats/metrics that should be reported in a Summary Table for Changed Records
 */
public interface IChangeStats
{
	/**
	 * Returns a summary record for each step group that contains info about the Changed records for each step
	 * @return a summary record for each step group that contains info about the Changed records for each step
	 */
	public List<ChangeSummaryInput> getChangeInfo();
}
