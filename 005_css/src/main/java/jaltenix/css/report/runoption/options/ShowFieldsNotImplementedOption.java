/*
 * Controls whether fields whose string value equals the CSS_FIELD_NOT_IMPLEMENTED marker reach the
 * output. When the option is off, such fields are filtered out. When it is on, they are kept and
 * given the configuration's field-not-implemented style, which the legend's markers group also
 * shows. The run option legend reports the setting as Yes or No.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Whether or not to show CSS_FIELD_NOT_IMPLEMENTED values in the final output of a report.
 */
public class ShowFieldsNotImplementedOption extends OutputRunOption {
	private static final long	serialVersionUID				= -5404300751031220754L;

	/**
	 * Never null: it is false unless the option map holds Boolean.TRUE.
	 */
	private final Boolean		mShowFieldsNotImplemented;
	/**
	 * The marker string that isFieldNotImplemented compares each field value against.
	 */
	public static String		FIELD_NOT_IMPLEMENTED_VALUE	= "CSS_FIELD_NOT_IMPLEMENTED";

	public ShowFieldsNotImplementedOption(final Map<RunOptionEnum, Serializable> pAllOptions,
			final RunOptionContext pContext) {
		super(pAllOptions, pContext);

		mShowFieldsNotImplemented = Boolean.TRUE.equals(pAllOptions
				.get(RunOptionEnum.SHOW_FIELDS_NOT_IMPLEMENTED));
	}

	@Override
	public void modifyDocLegend(final WriteLegendInput pLegend) {
		super.modifyDocLegend(pLegend);

		// The entry has empty text carrying the not-implemented style, so the legend shows only
		// that style beside its label.
		pLegend.getMarkersGroup().addField("Field Not Implemented",
				new TextValue("", getOutputConfiguration().getFieldNotImplementedStyle()));
	}

	/**
	 * Returns true to filter the field out. A null field is never filtered by this option. For
	 * example, with the option off, a field valued "CSS_FIELD_NOT_IMPLEMENTED" gives true, while a
	 * null field gives false.
	 */
	@Override
	public boolean shouldFilterDataRecordField(@Nullable final DataRecord.DataRecordField pRecordField) {
		// Fields not implemented are filtered out unless this option is enabled
		if (!mShowFieldsNotImplemented) {
			if (pRecordField != null) {
				return isFieldNotImplemented(pRecordField);
			}
		}
		return false;
	}

	/**
	 * Returns null when the option is off or the value is not the marker. Unlike
	 * shouldFilterDataRecordField, there is no null check here, so the field must be non-null.
	 */
	@Override
	public TextStyle getRecordFieldValueStyle(final DataRecord.DataRecordField pDataRecordField) {
		// Fields not implemented only appear if this option is enabled, so then we adjust their style
		if (mShowFieldsNotImplemented) {
			if (isFieldNotImplemented(pDataRecordField)) {
				return getOutputConfiguration().getFieldNotImplementedStyle();
			}
		}
		return null;
	}

	private boolean isFieldNotImplemented(final DataRecord.DataRecordField pDataRecordField) {
		// Calling equals on the constant returns false for a null string value instead of
		// throwing.
		return FIELD_NOT_IMPLEMENTED_VALUE.equals(pDataRecordField.getStringValue());
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues() {
		return List.of(new OutputLegendField("Fields Not Implemented Shown", new TextValue(Boolean.TRUE.equals(mShowFieldsNotImplemented) ? "Yes" : "No")));
	}
}
