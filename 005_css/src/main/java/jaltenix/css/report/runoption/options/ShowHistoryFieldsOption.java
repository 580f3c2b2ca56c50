package jaltenix.css.report.runoption.options;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepFormat;
import jaltenix.css.core.metadata.pojo.StepFormatTypeEnum;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Assigns a "hidden" attribute to the history fields so if an output does not support the hidden attribute then this option essentially does nothing.
 */
public class ShowHistoryFieldsOption extends OutputRunOption {
	/**
	 * Static and excluded from serialization, so it survives serializing the option.
	 */
	private static final FlexLogger	LOG							= FlexLogger.getLogger(ShowHistoryFieldsOption.class.getName());
	private static final long		serialVersionUID				= -7706215441616409385L;

	private final Boolean			mShowHistoryFields;
	/**
	 * An option to show the time as the local time or user's selected time zone. If this option is selected in conjunction with SHOW_HISTORY_FIELDS we set the
	 * history fields time zone on the Output Configuration object
	 */
	private final Boolean			mShowHistoryFieldsInLocalTime;
	private final String			mTimezoneId;

	/**
	 * @param pAllOptions The ENTIRE map of all run options for the report. This particular Option object will extract the values it needs from the whole map.
	 * @param pContext    The context around how this run is being executed
	 */
	public ShowHistoryFieldsOption(final Map<RunOptionEnum, Serializable> pAllOptions,
			final RunOptionContext pContext) {
		super(pAllOptions, pContext);

		// Only Boolean.TRUE shows history fields; by default they are marked hidden, not removed.
		mShowHistoryFields = Boolean.TRUE
				.equals(pAllOptions.get(RunOptionEnum.SHOW_HISTORY_FIELDS));
		mShowHistoryFieldsInLocalTime = Boolean.TRUE.equals(pAllOptions
				.get(RunOptionEnum.SHOW_HISTORY_FIELDS_IN_LOCAL_TIME));
		// Cast without checking; it may be null and is used only when both history flags are on.
		mTimezoneId = (String) pAllOptions.get(RunOptionEnum.CONFIG_USER_TIMEZONE_ID);
	}

	@Override
	public void onProcessGroupStepStart(final ProcessGroupStep pProcessGroupStep) {
		super.onProcessGroupStepStart(pProcessGroupStep);

		// The top-level step metadata is changed in place, so the change is visible to everything
		// that reads this step afterwards.
		final BaseModuleStep stepImpl = pProcessGroupStep.getModuleStep().getBaseTopLevelStepObject();
		addHistoryMetadata(stepImpl);
	}

	/**
	 * This method modifies the METADATA (stepImpl) itself to add an attribute on the history fields.
	 */
	private void addHistoryMetadata(final BaseModuleStep pStepImpl) {
		final String methodName = "addHistoryMetadata";
		LOG.logFinerEntering(methodName, pStepImpl);

		fieldTraveler(pStepImpl, (s, field) -> {
			if (field.isHistoryField()) {
				// Sets hidden both ways, so a field hidden earlier is made visible again when the
				// option is on.
				field.setHidden(!mShowHistoryFields);
			}
		});

		if (mShowHistoryFields) {
			// add format to display a `History Section`
			final ModuleStepFormat historySeparator = new ModuleStepFormat();
			historySeparator.setName("History Info");
			historySeparator.setType(StepFormatTypeEnum.T);
			// The title format comes first so the "History Info" heading precedes its closing
			// separator.
			addFieldFormat(pStepImpl, historySeparator, true);

			final ModuleStepFormat fieldSeparator = new ModuleStepFormat();
			fieldSeparator.setType(StepFormatTypeEnum.D);
			// add an ending separator at the LAST_UPDATED_ON field.
			fieldSeparator.setEndFieldTag("LAST_UPDATED_ON");
			addFieldFormat(pStepImpl, fieldSeparator, true);
		}

		LOG.logFinerExiting(methodName);
	}

	@Override
	public void setOutputConfiguration(final OutputConfiguration pOutputConfiguration) {
		super.setOutputConfiguration(pOutputConfiguration);

		// Local time applies only when history fields are also shown; otherwise the
		// configuration's zone is left untouched.
		if (mShowHistoryFields && mShowHistoryFieldsInLocalTime) {
			pOutputConfiguration.setHistoryFieldsTimezoneId(mTimezoneId);
		}
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues() {
		return List.of(
				new OutputLegendField("Show History Fields", new TextValue(Boolean.TRUE.equals(mShowHistoryFields) ? "Yes" : "No")),
				new OutputLegendField("Show History Fields In Local Time", new TextValue(Boolean.TRUE.equals(mShowHistoryFieldsInLocalTime) ? "Yes" : "No")));
	}

	@Override
	public TextStyle getRecordValueStyle(final DataRecord pRecord) {
		// Not applicable is checked before not recorded, though both cannot match at once since
		// each needs both fields equal to its own marker.
		if (isUserHistoryNotApplicable(pRecord)) {
			return getOutputConfiguration().getUserHistoryNotApplicableTextStyle();
		} else if (isUserHistoryNotRecorded(pRecord)) {
			return getOutputConfiguration().getUserHistoryNotRecordedTextStyle();
		}
		return super.getRecordValueStyle(pRecord);
	}

	private boolean isUserHistoryNotApplicable(final DataRecord pRecord) {
		// A missing field defaults to empty, so the record never matches the marker.
		final String createdBy = pRecord.getRecordFieldValue("CREATED_BY", "");
		final String lastUpdatedBy = pRecord.getRecordFieldValue("LAST_UPDATED_BY", "");
		// Both creator and last updater must carry the marker, ignoring case; one alone does not
		// style the record.
		return "NOT APPLICABLE".equalsIgnoreCase(createdBy) && "NOT APPLICABLE"
				.equalsIgnoreCase(lastUpdatedBy);
	}

	private boolean isUserHistoryNotRecorded(final DataRecord pRecord) {
		final String createdBy = pRecord.getRecordFieldValue("CREATED_BY", "");
		final String lastUpdatedBy = pRecord.getRecordFieldValue("LAST_UPDATED_BY", "");
		return "NOT RECORDED".equalsIgnoreCase(createdBy) && "NOT RECORDED"
				.equalsIgnoreCase(lastUpdatedBy);
	}

	@Override
	public void modifyDocLegend(final WriteLegendInput pLegend) {
		super.modifyDocLegend(pLegend);

		// The "TEXT" sample shows each marker style in the legend.
		pLegend.getMarkersGroup().addField("User History Not Applicable",
				new TextValue("TEXT", getOutputConfiguration().getUserHistoryNotApplicableTextStyle()));
		pLegend.getMarkersGroup().addField("User History Not Recorded",
				new TextValue("TEXT", getOutputConfiguration().getUserHistoryNotRecordedTextStyle()));
	}
}
