/*
 * Filters fields that have no value unless SHOW_FIELDS_WITH_NO_VALUES is true. A null field, or
 * one whose string value FlexCommonUtils.isEmpty reports as empty, is filtered. The setting
 * appears in the run option legend as "Null Fields Shown" Yes or No.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Whether or not to show fields with null values
 */
public class ShowFieldsWithNoValuesOption extends OutputRunOption {
	private static final long	serialVersionUID				= -2052105721387968669L;

	private final Boolean		mShowFieldsWithNoValuesOption;

	public ShowFieldsWithNoValuesOption(final Map<RunOptionEnum, Serializable> pAllOptions,
			final RunOptionContext pContext) {
		super(pAllOptions, pContext);

		// A missing or non-Boolean entry counts as false, so empty fields are filtered by default.
		mShowFieldsWithNoValuesOption = Boolean.TRUE.equals(pAllOptions
				.get(RunOptionEnum.SHOW_FIELDS_WITH_NO_VALUES));
	}

	@Override
	public boolean shouldFilterDataRecordField(@Nullable final DataRecord.DataRecordField pRecordField) {
		// if this option is true then we do not filter out null values and just return false
		if (mShowFieldsWithNoValuesOption) {
			return false;
		} else {
			// The null test runs first, so getStringValue is never called on a null field.
			return pRecordField == null || FlexCommonUtils.isEmpty(pRecordField.getStringValue());
		}
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues() {
		return List.of(new OutputLegendField("Null Fields Shown", new TextValue(Boolean.TRUE.equals(mShowFieldsWithNoValuesOption) ? "Yes" : "No")));
	}
}
