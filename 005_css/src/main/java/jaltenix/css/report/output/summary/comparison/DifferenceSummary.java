/*
 * Builds the difference summary table from an IDifferenceStats passed at construction. getData
 * keeps each DifferenceSummaryInput that has any differences or any records with differences, and
 * turns it into a row with a linked step title, the record count, the difference count and the
 * whitespace difference count. The title, id, empty-table message and sort number complete what
 * the OutputSummary base needs.
 */
package jaltenix.css.report.output.summary.comparison;

import jaltenix.css.report.output.OutputUtils;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.link.ProcessGroupStepLink;
import jaltenix.css.report.output.summary.OutputSummary;
import jaltenix.css.report.output.summary.SummaryRow;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Summary class that reports on the differences compared for the steps that were compared
 */
public class DifferenceSummary extends OutputSummary
{
	private static final long serialVersionUID = -4938749931901044146L;

	private final IDifferenceStats mDifferenceStats;

	public DifferenceSummary(IDifferenceStats pDifferenceStats)
	{
		mDifferenceStats = pDifferenceStats;
	}

	@Override
	protected String getNoDataMessage()
	{
		return "No Differences Found";
	}

	@Override
	protected List<SummaryRow> getData(ModuleStepProcessorInput pInput)
	{
		List<DifferenceSummaryInput> results = mDifferenceStats.getDifferenceInfo();
		// The width is sized for three columns, matching the three count cells that use this
		// style.
		TextStyle valueStyle = TextStyle.from(getOutputConfiguration().getDataValueStyle()).withWidth(OutputUtils.getMultiValueColumnWidth(3))
				.build();
		// The whitespace count plays no part in this filter: an entry with 0 differences, 0
		// records and 4 whitespace differences gives no row.
		return results
			.stream()
			.filter(r -> r.getNumberOfDifferences() > 0 || r.getNumberOfRecordsWithDifferences() > 0)
			.map(
				diff ->
				{
					LinkedHashMap<TextValue, TextValue> row = new LinkedHashMap<>();
					row.put(getHeadingTextValue("Step"), new TextValue(diff.getStepTitle(), new ProcessGroupStepLink(diff.getStep())));
					row.put(getHeadingTextValue("Records With Differences"),
						new TextValue(diff.getNumberOfRecordsWithDifferences(), valueStyle));
					row.put(getHeadingTextValue("Number of Differences"), new TextValue(diff.getNumberOfDifferences(),
						valueStyle));
					// A negative whitespace count means it was not determined
					row.put(getHeadingTextValue("Number of Whitespace Differences"),
						new TextValue((diff.getNumberOfWhiteSpaceDifferences() >= 0 ? diff.getNumberOfWhiteSpaceDifferences() : "N/A"), valueStyle));
					// The third SummaryRow argument is null, and the row is tied to the step and
					// its base module step.
					return new SummaryRow(row, diff.getStep(), null, diff.getBaseModuleStep());
				})
			.toList();
	}

	@Override
	protected String getTitle()
	{
		return "Difference Summary";
	}

	@Override
	protected String getSummaryId()
	{
		return "Difference-Summary";
	}

	@Override
	public int getSortNumber()
	{
		return 20;
	}
}
