/*
 * Run option that reads the indent-child-levels flag, passes it to the output configuration and
 * shows it as Yes or No in the legend; it is always valid.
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

public class IndentChildRecordsOptions extends OutputRunOption
{
	private static final long serialVersionUID = -1425514243145043156L;

	private final Boolean mIndentChildRecords;

	public IndentChildRecordsOptions(final Map<RunOptionEnum, Serializable> pAllOptions, final RunOptionContext pContext) {
		super(pAllOptions, pContext);

		// A missing key, a null or any non-Boolean value counts as false.
		mIndentChildRecords = Boolean.TRUE.equals(pAllOptions.get(RunOptionEnum.INDENT_CHILD_LEVELS));
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void setOutputConfiguration(final OutputConfiguration pOutputConfiguration)
	{
		// Stores the configuration through the superclass before setting the indent flag on it.
		super.setOutputConfiguration(pOutputConfiguration);

		pOutputConfiguration.setShouldIndentChildRecords(Boolean.TRUE.equals(mIndentChildRecords));
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues() {
		return List.of(new OutputLegendField("Indent Child Records", new TextValue(Boolean.TRUE.equals(mIndentChildRecords)
					? "Yes"
					: "No")));
	}
}
