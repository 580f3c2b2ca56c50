/*
 * Builds the deficient record summary table from an IDeficientStats given at construction. Each
 * DeficientRecordSummaryInput holds a count per data source, and getData turns it into a row with
 * a linked Step cell followed by one column per source, in the map's insertion order. Inputs whose
 * counts are all zero produce no row.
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
 * Summary class that reports on the Deficient Records found for steps where deficiencies were found
 */
public class DeficientRecordSummary extends OutputSummary
{
	private static final long serialVersionUID = 7635303991450093671L;

	private final IDeficientStats mDeficientStats;

	public DeficientRecordSummary(IDeficientStats pDeficientStats)
	{
		mDeficientStats = pDeficientStats;
	}

	@Override
	protected String getNoDataMessage()
	{
		return "No Deficient Records Found";
	}

	@Override
	protected List<SummaryRow> getData(ModuleStepProcessorInput pInput)
	{
		List<DeficientRecordSummaryInput> results = mDeficientStats.getDeficientInfo();
		// Column width is sized by the number of data sources in the processor input, since one
		// value column is added per source.
		TextStyle valueStyle = TextStyle.from(getOutputConfiguration().getDataValueStyle())
				.withWidth(OutputUtils.getMultiValueColumnWidth(pInput.getDataSources().size())).build();
		// A row is kept if any source count is above zero: counts of 0 and 2 keep it, counts of 0
		// and 0 drop it, and an empty map also drops it.
		return results.stream().filter(r -> r.getNumberOfDeficientRecords().values().stream().anyMatch(l -> l > 0)).map(diff ->
		{
			LinkedHashMap<TextValue, TextValue> row = new LinkedHashMap<>();
			row.put(getHeadingTextValue("Step"), new TextValue(diff.getStepTitle(), new ProcessGroupStepLink(diff.getStep())));
			diff.getNumberOfDeficientRecords().forEach((source, count) -> row.put(getHeadingTextValue(source), new TextValue(count, valueStyle)));
			return new SummaryRow(row, diff.getStep(), null, diff.getBaseModuleStep());
		}).toList();
	}

	@Override
	protected String getTitle()
	{
		return "Deficient Record Summary";
	}

	@Override
	protected String getSummaryId()
	{
		return "Deficient-Record-Summary";
	}

	@Override
	public int getSortNumber()
	{
		return 30;
	}
}
