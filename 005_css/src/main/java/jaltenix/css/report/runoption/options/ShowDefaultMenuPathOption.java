/*
 * When SHOW_DEFAULT_MENU_PATH is true, writes a "Menu Path: ..." line after each process group
 * step title, provided the step's module step has a non-empty menu path. The setting is also
 * reported as Yes or No in the run option legend.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ShowDefaultMenuPathOption extends OutputRunOption {
	private static final long			serialVersionUID		= -7397644557871088546L;
	private final Boolean				mShowDefaultMenuPath;

	public ShowDefaultMenuPathOption(final Map<RunOptionEnum, Serializable> pInputs,
			final RunOptionContext pContext) {
		super(pInputs, pContext);
		// Boolean.TRUE.equals turns a missing, null or non-Boolean entry into false, so this field
		// is never null and unboxing it below cannot throw.
		mShowDefaultMenuPath = Boolean.TRUE.equals(pInputs.get(RunOptionEnum.SHOW_DEFAULT_MENU_PATH));
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void afterDocWriteProcessGroupStepTitle(final ProcessGroupStep pProcessGroupStep,
			final List<OutputStepData> pEnvData) {
		final String menuPath = pProcessGroupStep.getModuleStep().getMenuPath();
		if (mShowDefaultMenuPath && FlexCommonUtils.isNotEmpty(menuPath)) {
			final String displayText = String.format("Menu Path: %s", menuPath);
			// Only output documents implementing IPresentationalDoc receive the text; for any
			// other document type the line is skipped without error.
			if (getOutputDocument() instanceof IPresentationalDoc presentDoc) {
				presentDoc.writeText(new TextValue(displayText));
			}
		}
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues() {
		return List.of(new OutputLegendField("Show Default Menu Path", new TextValue(Boolean.TRUE.equals(mShowDefaultMenuPath) ? "Yes" : "No")));
	}
}
