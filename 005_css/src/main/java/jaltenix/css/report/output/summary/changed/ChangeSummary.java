/*
 * Builds the report's change summary table from an IChangeStats supplied at construction: getData
 * turns each ChangeSummaryInput that has any created or last-updated records into a row of entity,
 * step path and both counts. The other overrides supply the title, id, empty-table message and
 * sort number that the OutputSummary base uses.
 */
package jaltenix.css.report.output.summary.changed;

import jaltenix.css.report.output.OutputUtils;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.link.ProcessGroupStepLink;
import jaltenix.css.report.output.summary.OutputSummary;
import jaltenix.css.report.output.summary.SummaryRow;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;

import java.util.LinkedHashMap;
import java.util.List;

public class ChangeSummary extends OutputSummary
{
	private static final long serialVersionUID = 7824809492758671947L;

	private final IChangeStats mChangeStats;

	public ChangeSummary(IChangeStats pChangeStats)
	{
		mChangeStats = pChangeStats;
	}

	@Override
	protected String getNoDataMessage()
	{
		return "No Changes";
	}

	@Override
	protected List<SummaryRow> getData(ModuleStepProcessorInput pInput)
	{
		List<ChangeSummaryInput> results = mChangeStats.getChangeInfo();
		// The width is computed for three columns, matching the three cells that use this style;
		// the Step cell carries a link instead.
		TextStyle valueStyle = TextStyle.from(getOutputConfiguration().getDataValueStyle()).withWidth(OutputUtils.getMultiValueColumnWidth(3))
				.build();
		// An entry with 0 created and 0 last updated records is dropped, while 0 and 3 still
		// yields a row.
		return results
			.stream()
			.filter(r -> r.getNumberOfRecordsCreated() > 0 || r.getNumberOfRecordsLastUpdated() > 0)
			.map(
				change ->
				{
					LinkedHashMap<TextValue, TextValue> row = new LinkedHashMap<>();
					row.put(getHeadingTextValue("Entity"), new TextValue(change.getEntityName(), valueStyle));
					row.put(getHeadingTextValue("Step"), new TextValue(change.getStepPath(), new ProcessGroupStepLink(change.getStep())));
					row.put(getHeadingTextValue("Created"), new TextValue(change.getNumberOfRecordsCreated(), valueStyle));
					row.put(getHeadingTextValue("Last Updated"), new TextValue(change.getNumberOfRecordsLastUpdated(), valueStyle));
					// The third argument is null; the row is tied to the step and to the top-level
					// step object of its module step.
					return new SummaryRow(row, change.getStep(), null, change.getStep().getModuleStep().getBaseTopLevelStepObject());
				})
			.toList();
	}

	@Override
	protected String getTitle()
	{
		return "Change Summary";
	}

	@Override
	protected String getSummaryId()
	{
		return "Change-Summary";
	}

	@Override
	public int getSortNumber()
	{
		return 10;
	}

}
