/*
 * Passes the user's choice between flex field code and meaning into data fetching. The string from
 * SHOW_FLEX_FIELD_CODE_OR_MEANING is put as the replacement for the
 * ":CSS_APPLICATION_SPECIFIC_DFF_CODE_OR_MEANING" token before each step fetch. The same string is
 * shown unchanged in the run option legend. The option is valid only when that string is not
 * empty.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ShowFlexFieldCodeMeaningOption extends OutputRunOption {
	private static final long	serialVersionUID				= -2845885189651016771L;

	/** The selection flag of the option, code or meaning */
	private final String		mShowCodeOrMeaning;

	public ShowFlexFieldCodeMeaningOption(final Map<RunOptionEnum, Serializable> pAllOptions,
			final RunOptionContext pContext) {
		super(pAllOptions, pContext);

		// The cast throws ClassCastException if the entry is not a String. A missing entry leaves
		// null, which isValid then rejects.
		mShowCodeOrMeaning = (String) pAllOptions.get(RunOptionEnum.SHOW_FLEX_FIELD_CODE_OR_MEANING);
	}

	@Override
	public void beforeStepDataSourceFetch(final ProcessGroupStep pProcessGroupStep,
			final ModuleStepFetchContext pFetchContext, final CSSDataSource pEnvironment) {
		//This token represents the user selected run option for code or meaning value
		pFetchContext.getReplacementTokens().put(":CSS_APPLICATION_SPECIFIC_DFF_CODE_OR_MEANING", mShowCodeOrMeaning);
	}

	@Override
	public boolean isValid() {
		return FlexCommonUtils.isNotEmpty(mShowCodeOrMeaning);
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues() {
		// The raw selection string is displayed as the legend text, with no mapping to a
		// friendlier label.
		return List.of(new OutputLegendField("Flex Field Code or Meaning", new TextValue(mShowCodeOrMeaning)));
	}
}
