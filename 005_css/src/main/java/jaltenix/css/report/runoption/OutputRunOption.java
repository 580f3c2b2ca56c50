/*
 * Abstract base for run options that change report output. The output document and configuration
 * come in through the instrumentation setters and are kept so subclass hooks can read them later.
 * Subclasses supply legend rows through getRunOptionGroupLegendValues, and modifyDocLegend copies
 * those rows into the legend's run options group. Protected helpers walk a module step tree to
 * visit each field, or to add a field or format to steps while skipping duplicates.
 */
package jaltenix.css.report.runoption;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.ModuleStepFormat;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.OutputDocumentManager;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public abstract class OutputRunOption extends RunOption implements IOutputInstrumentation
{
	private static final FlexLogger LOG = FlexLogger.getLogger(OutputRunOption.class.getName());
	private static final long serialVersionUID = -4000078315866258309L;

	/**
	 * Both stay null until the matching setter runs, and the getters return whatever was last set.
	 */
	private IOutputDocument mOutputDocument;
	private OutputConfiguration mOutputConfiguration;

	public OutputRunOption(Map<RunOptionEnum, Serializable> pAllOptions, final RunOptionContext pContext) {
		super(pAllOptions, pContext);
	}

	public abstract boolean isValid();

	@Override
	public void setOutputDocument(IOutputDocument pOutputDocument) {
		mOutputDocument = pOutputDocument;
	}

	@Override
	public void setOutputConfiguration(OutputConfiguration pOutputConfiguration) {
		mOutputConfiguration = pOutputConfiguration;
	}

	public IOutputDocument getOutputDocument() {
		return mOutputDocument;
	}

	public OutputConfiguration getOutputConfiguration() {
		return mOutputConfiguration;
	}

	/**
	 * Each entry becomes one name/value row in the legend's run options group.
	 */
	public abstract List<OutputLegendField> getRunOptionGroupLegendValues();

	public record OutputLegendField(String legendName, TextValue legendValue) {}

	@Override
	public void modifyDocLegend(final WriteLegendInput pLegend)
	{
		WriteLegendInput.LegendContentGroup runOptions = pLegend.getRunOptionsGroup();
		List<OutputLegendField> fields = getRunOptionGroupLegendValues();
		// Nothing is added when the legend has no run options group or the subclass supplies no
		// rows.
		if (runOptions != null && FlexCommonUtils.isNotEmpty(fields)) {
			fields.forEach(field -> runOptions.addField(field.legendName, field.legendValue));
		}
	}

	/**
	 * The default hook does nothing, and subclasses may override it to adjust the managers.
	 */
	public void modifyOutputManagers(final List<OutputDocumentManager<?>> pManagers)
	{}

	/**
	 * Visits the step's own fields first and then recurses depth-first into each substep, so a
	 * parent's fields are always seen before any child's.
	 */
	protected void fieldTraveler(final BaseModuleStep pModuleStep, final BiConsumer<BaseModuleStep, ModuleStepField> pVisitor)
	{
		pModuleStep.getFields().forEach(f -> pVisitor.accept(pModuleStep, f));
		if (FlexCommonUtils.isNotEmpty(pModuleStep.getSubSteps()))
			pModuleStep.getSubSteps().forEach(c -> fieldTraveler(c, pVisitor));
	}

	protected void addFieldToStep(final BaseModuleStep pStep, final Function<BaseModuleStep, ModuleStepField> pFieldFunc,
		final boolean pRecursive)
	{
		String methodName = "addFieldToStep";
		LOG.logFinerEntering(methodName, pStep, pRecursive);

		// The function is applied to every visited step, so each step can get its own field
		// instance; a field whose code is already in the step's field map is not added.
		ModuleStepField field = pFieldFunc.apply(pStep);
		if (!pStep.getFieldMap().containsKey(field.getCode())) {
			// The field list is replaced by a new copy with the field appended, instead of being
			// changed in place.
			ArrayList<ModuleStepField> fields = new ArrayList<>(pStep.getFields());
			fields.add(field);

			pStep.setFields(fields);
		}

		// With pRecursive false only this step is changed; otherwise every descendant is handled
		// the same way.
		if (pRecursive && FlexCommonUtils.isNotEmpty(pStep.getSubSteps()))
			pStep.getSubSteps().forEach(c -> addFieldToStep(c, pFieldFunc, true));

		LOG.logFinerExiting(methodName);
	}

	protected void addFieldFormat(final BaseModuleStep pStep, final ModuleStepFormat pFormat, final boolean pRecursive)
	{
		String methodName = "addFieldFormat";
		LOG.logFinerEntering(methodName, pStep, pFormat, pRecursive);

		// Formats are deduplicated by their toString form and appended in place; unlike
		// addFieldToStep, the same format object is shared by every step in the recursion.
		if (!pStep.getStepFormatMap().containsKey(pFormat.toString()))
			pStep.getStepFormats().add(pFormat);

		if (pRecursive && FlexCommonUtils.isNotEmpty(pStep.getSubSteps()))
			pStep.getSubSteps().forEach(c -> addFieldFormat(c, pFormat, true));

		LOG.logFinerExiting(methodName);
	}
}
