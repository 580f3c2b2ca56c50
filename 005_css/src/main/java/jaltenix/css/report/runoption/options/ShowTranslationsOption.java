/*
 * Run option that, when translations are not requested, removes translation sub-steps from every
 * module step before processing starts. The flag is read once from the option map in the
 * constructor. onProcessStart walks each process group's steps and filters each sub-step tree
 * recursively. The legend reports the flag as Yes or No.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ShowTranslationsOption extends OutputRunOption
{
	private static final long serialVersionUID = 2750887170111038787L;

	private final boolean mShowTranslations;

	public ShowTranslationsOption(Map<RunOptionEnum, Serializable> pAllOptions, RunOptionContext pContext)
	{
		super(pAllOptions, pContext);
		// Boolean.TRUE.equals treats a missing key, a null value or a non-Boolean value as false,
		// so translations are hidden unless the option is explicitly true.
		mShowTranslations = Boolean.TRUE.equals(pAllOptions.get(RunOptionEnum.SHOW_TRANSLATIONS));
	}

	@Override
	public boolean isValid()
	{
		return true;
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues()
	{
		return List.of(new OutputLegendField("Show Translations", new TextValue(mShowTranslations ? "Yes" : "No")));
	}

	@Override
	public void onProcessStart(ModuleStepProcessorInput pInput)
	{
		super.onProcessStart(pInput);
		if (!mShowTranslations)
		{
			pInput.getProcessGroups()
				.forEach(pg -> pg.getProcessGroupSteps()
					.forEach(pgs -> removeTranslationSteps(pgs.getModuleStep().getBaseTopLevelStepObject())));
		}
	}

	private void removeTranslationSteps(BaseModuleStep pBaseStep)
	{
		// A step without sub-steps is left untouched and ends the recursion.
		if (FlexCommonUtils.isEmpty(pBaseStep.getSubSteps()))
		{
			return;
		}
		// Only kept sub-steps are recursed into, because peek runs after filter, so a translation
		// sub-step is dropped together with its whole subtree.
		List<SubBaseModuleStep> filteredSubSteps = pBaseStep.getSubSteps()
			.stream()
			.filter(ss -> !ss.isTranslation())
			.peek(this::removeTranslationSteps)
			.toList();
		// The list is replaced rather than edited, because Stream.toList returns an unmodifiable
		// list; the step tree is changed in place for later processing.
		pBaseStep.setSubSteps(filteredSubSteps);
	}
}
