/*
 * Marks inactive records and can hide them. At the start of each process group step, a Boolean
 * field coded CSS_INACTIVE_IND is added to the step's top-level metadata, built from each step
 * SQL's inactive expression, so fetched records carry an inactive flag. Flagged records get the
 * configuration's inactive text style and a legend marker. They are hidden from the tree and from
 * comparison output unless the report-level SHOW_DEACTIVATED_DATA setting, possibly inverted by a
 * step override, says to show them. Tree hiding is skipped for multi-source runs.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.FieldSql;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ShowInactiveRecordsOption extends OutputRunOption {
	/**
	 * The added field's code and the lookup in isRecordInactive both use this constant; they must
	 * match for the flag to be read back.
	 */
	public static final String	CSS_INACTIVE_FIELD_CODE	= "CSS_INACTIVE_IND";
	private static final long	serialVersionUID		= 7264147193247592914L;

	/**
	 * The report-level setting, false unless the option map holds Boolean.TRUE.
	 */
	private final Boolean		mShowInactiveRecords;

	/**
	 * @param pAllOptions The ENTIRE map of all run options for the report. This particular Option object will extract the values it needs from the whole map.
	 * @param pContext    The context around how this run is being executed
	 */
	public ShowInactiveRecordsOption(final Map<RunOptionEnum, Serializable> pAllOptions,
			final RunOptionContext pContext) {
		super(pAllOptions, pContext);

		mShowInactiveRecords = Boolean
				.TRUE.equals(pAllOptions.get(RunOptionEnum.SHOW_DEACTIVATED_DATA));
	}

	@Override
	public void onProcessGroupStepStart(final ProcessGroupStep pProcessGroupStep) {
		super.onProcessGroupStepStart(pProcessGroupStep);

		final BaseModuleStep stepImpl = pProcessGroupStep.getModuleStep().getBaseTopLevelStepObject();
		// Runs at every step start, so each step's top-level metadata gets the inactive field
		// before its data is fetched.
		addFieldToStep(stepImpl, this::createInactiveField, true);
	}

	private ModuleStepField createInactiveField(final BaseModuleStep pStepImpl) {
		final ModuleStepField stepField = new ModuleStepField();
		stepField.setDataType(DataTypeEnum.Boolean);
		stepField.setCode(CSS_INACTIVE_FIELD_CODE);
		stepField.setName("");
		// One field sql per step sql, using that sql's inactive expression
		stepField.setFieldSqls(pStepImpl.getStepSql().stream().map(sql -> List.of(new FieldSql(sql.getInactive()))).toList());

		return stepField;
	}

	@Override
	public boolean shouldHideRecordInTree(final DataRecord pRecord, final CSSDataSource pDataSource,
			final ProcessGroupStep pProcessGroupStep, final boolean pIsPrimarySource) {
		// with multiple sources the records may be mixed, so we can't filter
		if (getContext().runType().isMultiSource()) {
			return false;
		}

		final boolean showInactive = shouldShowInactiveRecords(pProcessGroupStep);
		// For example, with the report setting off, no override, and a flagged record,
		// showInactive is false and the record is hidden.
		return !showInactive && isRecordInactive(pRecord);
	}

	@Override
	public boolean shouldHideDataCompareRecord(final DataRecordMatch pCompareDataRecord, final ProcessGroupStep pProcessGroupStep) {
		final boolean showInactive = shouldShowInactiveRecords(pProcessGroupStep);
		// Null records in the match are ignored, and the match is hidden only if every remaining
		// record is inactive while inactive records are not shown. If every record is null, the
		// stream is empty and allMatch returns true.
		return pCompareDataRecord.getMatchResults().stream().filter(r -> r.record() != null).allMatch(r -> !showInactive && isRecordInactive(r.record()));
	}

	private boolean shouldShowInactiveRecords(final ProcessGroupStep pProcessGroupStep) {
		// A step override of this option inverts the report-level setting
		boolean showInactive = mShowInactiveRecords;
		// Only an override of Boolean.TRUE flips the setting; a false or absent override leaves it
		// unchanged. For example, a report setting of true with an override of true gives false.
		if (FlexCommonUtils.isNotEmpty(pProcessGroupStep.getRunOptionOverridesMap()) &&
				Boolean.TRUE.equals(pProcessGroupStep.getRunOptionOverridesMap().get(RunOptionEnum.SHOW_DEACTIVATED_DATA))) {
			showInactive = !showInactive;
		}
		return showInactive;
	}

	private boolean isRecordInactive(final DataRecord pRecord) {
		// The default of false means a record lacking the added field counts as active.
		return Boolean.TRUE.equals(pRecord.getRecordFieldValue(CSS_INACTIVE_FIELD_CODE, false));
	}

	@Override
	public TextStyle getRecordValueStyle(final DataRecord pDataRecord) {
		if (isRecordInactive(pDataRecord)) {
			return getOutputConfiguration().getInactiveTextStyle();
		}
		// Returns null for active records, so this option supplies no style for them.
		return null;
	}

	@Override
	public void modifyDocLegend(final WriteLegendInput pLegend) {
		super.modifyDocLegend(pLegend);

		// The entry has empty text carrying the inactive style, so the legend shows that style
		// beside the "Inactive Record" label.
		pLegend.getMarkersGroup().addField("Inactive Record", new TextValue("",
				getOutputConfiguration().getInactiveTextStyle()));
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues() {
		// The legend reports only the report-level setting; step overrides are not reflected here.
		return List.of(new OutputLegendField("Deactivated Records Shown", new TextValue(Boolean.TRUE.equals(mShowInactiveRecords) ? "Yes" : "No")));
	}
}
