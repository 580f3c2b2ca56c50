/*
 * Holds one fetched row of a module step as named fields, plus the records joined beneath it for
 * each child step, so records form a tree. Each DataRecordField keeps its raw value and converts
 * it to a typed value on demand. The conversion uses the data type of the field definition that
 * newField looks up from the step, so the step must be set before fields are added. The name map,
 * typed values and identifiers are computed on first use and cached. Adding or replacing fields
 * clears the name map, and setting a raw value clears the typed and display values.
 */
package jaltenix.css.report.process.datafetching;

import jaltenix.css.core.CoreConstants;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.groovy.MigrationGroovyUtils;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class DataRecord {
	public static class DataRecordField {
		private final String mName;
		private Serializable mRawValue;
		/**
		 * Null when the step's field map has no entry for this name.
		 */
		private final transient ModuleStepField mFieldDef;
		private Serializable mTypedValue;
		private String mDisplayValue;

		private DataRecordField(String pName, Serializable pValue, ModuleStepField pFieldDef) {
			mName = pName;
			mRawValue = pValue;
			mFieldDef = pFieldDef;
		}

		public String name() {
			return mName;
		}

		public Serializable value() {
			return mRawValue;
		}

		public Serializable getTypedValue() {
			// A null result is not cached, so it is recomputed on each call. Whole-number types
			// whose text has a decimal point, e.g. "12.5" in an Integer field, are converted as
			// Float 12.5.
			if (mTypedValue == null) {
				var strValue = value() == null ? "" : value().toString();
				var dataType = getFieldDef().getDataType();
				// Dates held as epoch milliseconds, e.g. Long 0L, become a Date directly. A string
				// that is not a whole number goes through the date parser.
				if (dataType == DataTypeEnum.Date && value() instanceof Long lValue) {
					mTypedValue = new Date(lValue);
				} else if (dataType == DataTypeEnum.Date && value() instanceof String && !FlexCommonUtils.isLong(value().toString())) {
					mTypedValue = CoreUtils.tryParsingStringDate(value().toString());
				} else if (dataType == DataTypeEnum.TimeStamp && value() instanceof Long lValue) {
					mTypedValue = new Timestamp(lValue);
				} else if (dataType == DataTypeEnum.TimeStamp && value() instanceof String strVal && CoreUtils.isHistoryPlaceholderDisplayText(strVal)) {
					// if the string represents a placeholder String timestamp convert to the timestamp of NOT_APPLICABLE or NOT_RECORDED
					if (FlexCommonUtils.areEqual("NOT RECORDED", strVal)) {
						mTypedValue = new Timestamp(CoreConstants.NOT_RECORDED_LONG_VALUE);
					} else {
						// Reached by any placeholder text other than exactly "NOT RECORDED".
						mTypedValue = new Timestamp(CoreConstants.NOT_APPLICABLE_LONG_VALUE);
					}
				} else if ((dataType == DataTypeEnum.Long || dataType == DataTypeEnum.Integer)
						&& value() != null && strValue.contains(".")) {
					// if the value is expected to be a whole number, but it contains a decimal point, parse as float
					mTypedValue = DataTypeEnum.Float.fromString(strValue);
				} else {
					// Everything else, including numeric strings in Date fields, goes through the
					// field type's own fromString on the text, with a null raw value passed as "".
					mTypedValue = getFieldDef().getDataType().fromString(strValue);
				}
			}
			return mTypedValue;
		}

		public ModuleStepField getFieldDef() {
			return mFieldDef;
		}

		/**
		 * A null raw value gives "" even when a display value is set. A Double uses %f, so 1.0E7
		 * prints as "10000000.000000" with six decimals.
		 */
		public String getStringValue() {
			if (value() == null) {
				return "";
			} else if (mDisplayValue != null) {
				// always return the display value if one is set
				return mDisplayValue;
			} else if (value() instanceof Double dblValue) {
				// force conversion to non-scientific notation
				return String.format("%f", dblValue);
			} else {
				return value().toString();
			}
		}

		/**
		 * Returns the typed value in a format that can be assigned to another field of the same datatype.
		 *
		 * @return the typed value formatted for groovy
		 */
		public String getRecordFieldValueForMigration() {
			var typedValue = getTypedValue();
			if (typedValue == null) {
				return null;
			}
			// String.valueOf turns whatever the Groovy formatter returns into text, giving "null"
			// if it returns null.
			var object = MigrationGroovyUtils.formatJavaValueForGroovy(typedValue);
			return String.valueOf(object);
		}

		public void setRawValue(Serializable pRawValue) {
			mRawValue = pRawValue;
			// force reset the other cached values
			mTypedValue = null;
			mDisplayValue = null;
		}

		/**
		 * Leaves the raw and typed values untouched; getStringValue shows this text only while the
		 * raw value is non-null.
		 */
		public void setDisplayValue(String pDisplayValue) {
			mDisplayValue = pDisplayValue;
		}
	}

	private BaseModuleStep mStep;
	private List<DataRecordField> mRecordFields = new ArrayList<>();
	/**
	 * Name lookup built from mRecordFields on demand and set to null whenever the list is added to
	 * or replaced.
	 */
	private transient Map<String, DataRecordField> mRecordFieldMap;
	/**
	 * Child records per child step, kept in the order the steps were first added.
	 */
	private final Map<BaseModuleStep, List<DataRecord>> mChildRecords = new LinkedHashMap<>();
	/**
	 * Cached identifier strings, computed once by the identifier methods and not cleared when
	 * fields change.
	 */
	private String mIdentifier;
	private String mDisplayIdentifier;

	public DataRecord(BaseModuleStep pStep) {
		mStep = pStep;
	}

	public BaseModuleStep getStep() {
		return mStep;
	}

	public void setStep(final BaseModuleStep pStep) {
		mStep = pStep;
	}

	@Nullable
	public DataRecordField getRecordField(String pName) {
		return getRecordFieldMap().get(pName);
	}

	public Map<String, DataRecordField> getRecordFieldMap() {
		if (mRecordFieldMap == null) {
			// Collectors.toMap has no merge function here, so two fields with the same name make
			// this throw IllegalStateException.
			mRecordFieldMap = getRecordFields().stream().collect(Collectors.toMap(DataRecordField::name, Function.identity()));
		}
		return mRecordFieldMap;
	}

	public <T extends Serializable> T getRecordFieldValue(String pFieldName, T pDefault) {
		var field = getRecordField(pFieldName);
		// "Empty" is judged on the raw value's text before any conversion. The typed value is then
		// cast unchecked to the caller's T.
		if (field != null && field.value() != null && !FlexCommonUtils.isEmpty(field.value().toString())) {
			return (T) field.getTypedValue();
		} else {
			// return the default if anything is null or empty
			return pDefault;
		}
	}

	/**
	 * Falls back to the default when the field or its raw value is missing, or when the migration
	 * text is empty.
	 */
	public String getRecordFieldValueForMigration(String pFieldName, String pDefault) {
		var field = getRecordField(pFieldName);
		if (field == null || field.value() == null) {
			return pDefault;
		} else {
			var result = field.getRecordFieldValueForMigration();
			if (FlexCommonUtils.isEmpty(result)) {
				return pDefault;
			} else {
				return result;
			}
		}
	}

	public List<DataRecordField> getRecordFields() {
		return mRecordFields;
	}

	public void addRecordField(String pName, Serializable pValue) {
		mRecordFields.add(newField(pName, pValue));
		mRecordFieldMap = null;
	}

	public void setRecordFields(List<DataRecordField> pFields) {
		mRecordFields = pFields;
		mRecordFieldMap = null;
	}

	public Map<BaseModuleStep, List<DataRecord>> getChildRecords() {
		return mChildRecords;
	}

	/**
	 * Returns the stored list of the first step, in insertion order, whose code equals pStepCode,
	 * so changes to it change this record. Without a match, a new empty list is returned.
	 */
	public List<DataRecord> getChildRecordsByStepCode(String pStepCode) {
		List<DataRecord> result = new ArrayList<>();
		for (var childRecords : mChildRecords.entrySet()) {
			if (childRecords.getKey() != null && FlexCommonUtils.areEqual(childRecords.getKey().getCode(), pStepCode)) {
				result = childRecords.getValue();
				break;
			}
		}
		return result;
	}

	public void addChildRecord(BaseModuleStep pBaseModuleStep, DataRecord pChildRecord) {
		addChildRecords(pBaseModuleStep, List.of(pChildRecord));
	}

	/**
	 * A null list is ignored, so no entry is created. Records for a step already present are
	 * appended to its list rather than replacing it.
	 */
	public void addChildRecords(BaseModuleStep pBaseModuleStep, List<DataRecord> pChildRecords) {
		if (pChildRecords == null) {
			return;
		}
		getChildRecords().computeIfAbsent(pBaseModuleStep, k -> new ArrayList<>()).addAll(pChildRecords);
	}

	/**
	 * True only when at least one child step has a non-empty list; steps mapped to empty lists
	 * don't count.
	 */
	public boolean hasChildRecords() {
		return FlexCommonUtils.isNotEmpty(getChildRecords())
				&& getChildRecords()
				.values()
				.stream()
				.anyMatch(l -> !l.isEmpty());
	}

	public DataRecordField newField(String pName, Serializable pValue) {
		// The definition is looked up by name in the step's field map, so getStep() must be
		// non-null here.
		return new DataRecordField(pName, pValue, getStep().getFieldMap().get(pName));
	}

	/**
	 * Joins the fields whose definition is marked identifying ("I") as code:value with " - ", e.g.
	 * "ID:7 - SEQ:2". Values come from getRecordFieldValue with "" as the default.
	 */
	public String getRecordIdentifier() {
		if (mIdentifier == null && getRecordFields() != null) {
			mIdentifier = getRecordFields().stream()
					.map(DataRecordField::getFieldDef)
					.filter(def -> def != null && "I".equals(def.getIdentifying()))
					.map(def -> def.getCode() + ":" + getRecordFieldValue(def.getCode(), (Serializable) ""))
					.collect(Collectors.joining(" - "));
		}
		return mIdentifier;
	}

	/**
	 * Same as getRecordIdentifier, but uses each field's name and ": ", e.g. "Id: 7 - Seq: 2".
	 */
	public String getRecordDisplayIdentifier() {
		if (mDisplayIdentifier == null && getRecordFields() != null) {
			mDisplayIdentifier = getRecordFields().stream()
					.map(DataRecordField::getFieldDef)
					.filter(def -> def != null && "I".equals(def.getIdentifying()))
					.map(def -> def.getName() + ": " + getRecordFieldValue(def.getCode(), (Serializable) ""))
					.collect(Collectors.joining(" - "));
		}
		return mDisplayIdentifier;
	}

	@Override
	public String toString() {
		// Computing the identifier here also caches it for later calls.
		return "DataRecord{" +
				"mStep=" + (mStep != null ? mStep.getCode() : "null") +
				", Identifier=" + getRecordIdentifier() +
				'}';
	}
}
