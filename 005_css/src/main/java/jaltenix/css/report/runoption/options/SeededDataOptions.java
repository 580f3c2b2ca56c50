/*
 * Run option that decides how records created by seeded users are shown. It styles seeded and
 * amended seeded records, marks them as informational, and hides record trees in which every
 * record is hidden by the show-seeded and exclude-amended flags. A record counts as seeded when
 * its CREATED_BY value is in the seeded users list, and as amended when LAST_UPDATED_BY differs
 * from CREATED_BY. A step's SHOW_SEEDED_DATA override inverts the global show flag, and no hiding
 * happens in multi-source runs.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SeededDataOptions extends OutputRunOption
{
	private static final long serialVersionUID = 3125439404426205105L;

	private final List<String> mSeededUsers;
	private final Boolean mShowSeededData;
	private final Boolean mExcludeAmendedSeeded;

	public SeededDataOptions(final Map<RunOptionEnum, Serializable> pInputs, final RunOptionContext pContext) {
		super(pInputs, pContext);

		mShowSeededData = Boolean.TRUE.equals(pInputs.get(RunOptionEnum.SHOW_SEEDED_DATA));
		mExcludeAmendedSeeded = Boolean.TRUE.equals(pInputs.get(RunOptionEnum.EXCLUDE_AMENDED_SEEDED_DATA));
		// Takes the seeded users from getSeededUsersListForLegend; the other constructor receives
		// the list from its caller instead.
		mSeededUsers = getSeededUsersListForLegend();
	}

	public SeededDataOptions(final Map<RunOptionEnum, Serializable> pInputs, final RunOptionContext pContext,
		final List<String> pSeededUsers)
	{
		super(pInputs, pContext);

		mShowSeededData = Boolean.TRUE.equals(pInputs.get(RunOptionEnum.SHOW_SEEDED_DATA));
		mExcludeAmendedSeeded = Boolean.TRUE.equals(pInputs.get(RunOptionEnum.EXCLUDE_AMENDED_SEEDED_DATA));
		mSeededUsers = pSeededUsers;
	}

	@Override
	public void modifyDocLegend(final WriteLegendInput pLegend)
	{
		super.modifyDocLegend(pLegend);

		// Reads text styles from the output configuration, so setOutputConfiguration must have
		// been called first or this throws NullPointerException.
		pLegend.getMarkersGroup().addField("Seeded Data", new TextValue("TEXT", getOutputConfiguration().getSeededTextStyle()));
		pLegend.getMarkersGroup().addField("Amended Seeded Data",
			new TextValue("TEXT", getOutputConfiguration().getAmendedSeededTextStyle()));
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues() {
		// The amended row inverts the exclude flag, so excluding amended seeded data shows No.
		return List.of(new OutputLegendField("Seeded Data Shown", new TextValue(Boolean.TRUE.equals(mShowSeededData) ? "Yes" : "No")),
			new OutputLegendField("Amended Seeded Data Shown", new TextValue(Boolean.TRUE.equals(mExcludeAmendedSeeded)
						? "No"
						: "Yes")),
			new OutputLegendField("Users Considered Seeded", new TextValue(FlexCommonUtils.toString(mSeededUsers))));
	}

	@Override
	public boolean shouldHideDataCompareRecord(final DataRecordMatch pCompareDataRecord, final ProcessGroupStep pProcessGroupStep)
	{
		// Match results without a record are ignored; if none has a record, the stream is empty
		// and allMatch returns true, so the compare record is hidden.
		return pCompareDataRecord.getMatchResults().stream().filter(mr -> mr.record() != null).allMatch(
			mr -> shouldHideRecordInTree(mr.record(), pProcessGroupStep));
	}

	@Override
	public boolean shouldHideRecordInTree(final DataRecord pRecord, final CSSDataSource pDataSource,
		final ProcessGroupStep pProcessGroupStep, final boolean pIsPrimarySource)
	{
		// In multi-source run types, records are never hidden here.
		if (getContext().runType().isMultiSource())
			return false;

		return shouldHideRecordInTree(pRecord, pProcessGroupStep);
	}

	protected boolean shouldHideRecordInTree(final DataRecord pRecord, final ProcessGroupStep pProcessGroupStep)
	{
		boolean hideSeededData = !shouldShowSeededData(pProcessGroupStep);
		boolean hideAmendedSeededData = Boolean.TRUE.equals(mExcludeAmendedSeeded);

		return allMatchInRecordTree(pRecord, hideSeededData, hideAmendedSeededData);
	}

	protected boolean allMatchInRecordTree(final DataRecord pRecord, final boolean pHideSeededData, final boolean pHideAmendedData)
	{
		// Example: with seeded data hidden, an unamended seeded parent with one non-seeded child
		// gives true for the parent but false for the child, so the whole tree is not hidden.
		boolean result = ((pHideSeededData && isUnamendedSeededRecord(pRecord)) || (pHideAmendedData && isAmendedSeededRecord(
			pRecord)));

		if (FlexCommonUtils.isNotEmpty(pRecord.getChildRecords()))
			return result && pRecord.getChildRecords().values().stream().flatMap(Collection::stream).allMatch(
				r -> allMatchInRecordTree(r, pHideSeededData, pHideAmendedData));

		return result;
	}

	protected boolean shouldShowSeededData(final ProcessGroupStep pProcessGroupStep)
	{
		// Example: with the global flag true and a step override of TRUE, the result is false; an
		// override of FALSE, or no override, keeps the global value.
		boolean showSeededData = mShowSeededData;
		if (pProcessGroupStep != null && FlexCommonUtils.isNotEmpty(pProcessGroupStep.getRunOptionOverridesMap())) {
			// The RunOption override toggles the global value
			if (Boolean.TRUE.equals(pProcessGroupStep.getRunOptionOverridesMap().get(RunOptionEnum.SHOW_SEEDED_DATA))) {
				// As this RunOption is in the "override" version, this inverts the boolean.
				showSeededData = !showSeededData;
			}
		}

		return showSeededData;
	}

	@Override
	public boolean isInformationalRecord(final DataRecord pDataRecord, final ProcessGroupStep pProcessGroupStep)
	{
		// A record is informational when it is amended seeded and amended records are excluded, or
		// when it is unamended seeded and seeded data is hidden for this step.
		return (isAmendedSeededRecord(pDataRecord) && mExcludeAmendedSeeded) || (!shouldShowSeededData(pProcessGroupStep)
				&& isUnamendedSeededRecord(pDataRecord));
	}

	@Override
	public TextStyle getRecordValueStyle(final DataRecord pDataRecord)
	{
		// Amended is checked first; a non-seeded record gets null, meaning no special style.
		if (isAmendedSeededRecord(pDataRecord))
			return getOutputConfiguration().getAmendedSeededTextStyle();
		else if (isUnamendedSeededRecord(pDataRecord))
			return getOutputConfiguration().getSeededTextStyle();

		return null;
	}

	protected boolean isAmendedSeededRecord(final DataRecord pRecord)
	{
		// For a seeded record, amended and unamended are mutually exclusive, decided only by
		// comparing LAST_UPDATED_BY with CREATED_BY.
		return isSeededRecord(pRecord) && FlexCommonUtils.areNotEqual(pRecord.getRecordFieldValue("LAST_UPDATED_BY", ""),
			pRecord.getRecordFieldValue("CREATED_BY", ""));
	}

	protected boolean isUnamendedSeededRecord(final DataRecord pRecord)
	{
		return isSeededRecord(pRecord) && FlexCommonUtils.areEqual(pRecord.getRecordFieldValue("LAST_UPDATED_BY", ""),
			pRecord.getRecordFieldValue("CREATED_BY", ""));
	}

	protected boolean isSeededRecord(final DataRecord pRecord)
	{
		return mSeededUsers.contains(pRecord.getRecordFieldValue("CREATED_BY", ""));
	}

	protected List<String> getSeededUsersListForLegend()
	{
		// Default seeded users list, holding a single user name; subclasses may override it.
		return List.of("SEED_DATA_FROM_APPLICATION");
	}
}
