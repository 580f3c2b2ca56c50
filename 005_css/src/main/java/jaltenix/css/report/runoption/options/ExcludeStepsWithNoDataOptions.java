/*
 * Run option that reads the two exclude-steps-with-no-data flags from the options map, copies them
 * into the output configuration when that is set, and reports each as Yes or No in the legend. Its
 * validity check always passes.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ExcludeStepsWithNoDataOptions extends OutputRunOption
{
	private static final long serialVersionUID = 6108967669755180583L;

	private final Boolean mShouldExcludeStepsWithNoData;
	private final Boolean mShouldExcludeStepsWithNoDataFromSummary;

	public ExcludeStepsWithNoDataOptions(final Map<RunOptionEnum, Serializable> pAllOptions, final RunOptionContext pContext) {
		super(pAllOptions, pContext);

		// Boolean.TRUE.equals turns a missing key, a null or any non-Boolean value into false, so
		// neither field is ever null.
		mShouldExcludeStepsWithNoData = Boolean.TRUE.equals(pAllOptions.get(RunOptionEnum.EXCLUDE_STEPS_WITH_NO_DATA));
		mShouldExcludeStepsWithNoDataFromSummary = Boolean.TRUE.equals(pAllOptions.get(RunOptionEnum.EXCLUDE_STEPS_WITH_NO_DATA_FROM_SUMMARY));
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void setOutputConfiguration(final OutputConfiguration pOutputConfiguration)
	{
		// The superclass call stores the configuration before the flags are written into it.
		super.setOutputConfiguration(pOutputConfiguration);

		pOutputConfiguration.setShouldExcludeStepsWithNoData(Boolean.TRUE.equals(mShouldExcludeStepsWithNoData));
		pOutputConfiguration.setShouldExcludeStepsWithNoDataFromSummary(Boolean.TRUE.equals(mShouldExcludeStepsWithNoDataFromSummary));
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues() {
		// Each flag gives one legend row: Yes when true, No otherwise.
		return List.of(new OutputLegendField("Exclude Steps With No Data", new TextValue(Boolean.TRUE.equals(mShouldExcludeStepsWithNoData)
					? "Yes"
					: "No")),
			new OutputLegendField("Exclude Steps With No Data From Summary", new TextValue(Boolean.TRUE.equals(
				mShouldExcludeStepsWithNoDataFromSummary) ? "Yes" : "No")));
	}
}
