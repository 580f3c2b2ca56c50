/*
 * Narrows a stream of data records by a list of field filters. apply keeps a record only when
 * every filter accepts it, and shouldFilterRecord decides one filter for one record by its
 * condition type. Between passes to isFilterValueBetween, which picks date, number or text
 * comparison from the field's data type. Filtering runs lazily when the returned stream is
 * consumed.
 */
package jaltenix.css.report.process.filter;

import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nullable;

public class DataRecordFilter
{
	private final Stream<DataRecord> mRecords;
	private final List<StepFieldFilterValue> mFilters;
	
	public DataRecordFilter(Stream<DataRecord> pRecords, List<StepFieldFilterValue> pFilters)
	{
		this.mRecords = pRecords;
		this.mFilters = pFilters;
	}
	
	public Stream<DataRecord> apply()
	{
		// With no filters, as judged by FlexCommonUtils.isEmpty, the input stream is returned
		// untouched.
		if (FlexCommonUtils.isEmpty(mFilters))
		{
			return this.mRecords;
		}
		
		return this.mRecords.filter(record ->  mFilters.stream().allMatch(filter -> this.shouldFilterRecord(record, filter)));
	}
	
	/**
	 * Returns true to keep the record. A missing field reads as null: text conditions then fail,
	 * their negated forms pass, Empty passes and NotEquals passes. With an empty value list,
	 * any-match conditions fail and none-match conditions pass.
	 */
	protected boolean shouldFilterRecord(DataRecord pRecord, StepFieldFilterValue pFilter)
	{
		Serializable fieldValue = pRecord.getRecordFieldValue(pFilter.getFieldCode(), null);
		switch (pFilter.getConditionType())
		{
			case Equals:
				// Uses each filter string's equals, so only a String field value with the same
				// text matches; a number field holding 5 does not equal "5".
				return pFilter.getValues().stream().anyMatch(v -> v.equals(fieldValue));
			case NotEquals:
				return pFilter.getValues().stream().noneMatch(v -> v.equals(fieldValue));
			case Between:
				return this.isFilterValueBetween(fieldValue, pRecord.getRecordField(pFilter.getFieldCode()), pFilter.getValues());
			case StartsWith:
				return fieldValue != null ? pFilter.getValues().stream().anyMatch(v -> fieldValue.toString().startsWith(v)) : false;
			case DoesNotStartWith:
				return fieldValue != null ? pFilter.getValues().stream().noneMatch(v -> fieldValue.toString().startsWith(v)) : true;
			case Includes:
				return fieldValue != null ? pFilter.getValues().stream().anyMatch(v -> fieldValue.toString().contains(v)) : false;
			case DoesNotInclude:
				return fieldValue != null ? pFilter.getValues().stream().noneMatch(v -> fieldValue.toString().contains(v)) : true;
			case EndsWith:
				return fieldValue != null ? pFilter.getValues().stream().anyMatch(v -> fieldValue.toString().endsWith(v)) : false;
			case DoesNotEndWith:
				return fieldValue != null ? pFilter.getValues().stream().noneMatch(v -> fieldValue.toString().endsWith(v)) : true;
			case Empty:
				return fieldValue == null;
			case IsNotEmpty:
				return fieldValue != null;
		}
		
		return false;
	}
	
	/**
	 * Fewer than two bounds or a null value gives false, and bounds past the second are ignored.
	 * Numbers compare inclusively, so bounds 1 and 10 keep 10. Text compares lexicographically and
	 * exclusively, so bounds "a" and "c" keep "b" but not "a".
	 */
	protected boolean isFilterValueBetween(@Nullable final Serializable pFieldValue, DataRecord.DataRecordField pFieldDef, List<String> pBounds)
	{
		if (pBounds.size() < 2 || pFieldValue == null)
		{
			return false;
		}
		
		var fieldType = pFieldDef.getFieldDef().getDataType();
		if (fieldType == DataTypeEnum.TimeStamp || fieldType == DataTypeEnum.Date)
		{
			return this.isBetweenDate(pFieldValue, pBounds);
		}
		else if (fieldType.isNumberType())
		{
			// Double.parseDouble throws NumberFormatException if a bound or the value is not
			// numeric text.
			double lower = Double.parseDouble(pBounds.get(0));
			double upper = Double.parseDouble(pBounds.get(1));
			double value = Double.parseDouble(pFieldValue.toString());
			return lower <= value && value <= upper;
		}
		
		var value = pFieldValue.toString();
		return value.compareTo(pBounds.get(0)) > 0 && value.compareTo(pBounds.get(1)) < 0;
	}
	
	protected boolean isBetweenDate(Serializable pValue, List<String> pBounds)
	{
		var value = this.getDateValue(pValue);
		var lower = this.getDateValue(pBounds.get(0));
		var upper = this.getDateValue(pBounds.get(1));
		
		if (value == null || lower == null || upper == null)
		{
			return false;
		}
	
		return lower <= value && value <= upper;
	}
	
	/**
	 * Gives epoch milliseconds: Timestamp and Date values directly, anything else by parsing its
	 * text through DataTypeEnum.TimeStamp.fromString and reading the resulting Date.
	 */
	@Nullable
	protected Long getDateValue(Serializable pValue)
	{
		if (pValue == null)
		{
			return null;
		}
		
		if (pValue instanceof Timestamp ts)
		{
			return ts.getTime();
		}
		else if (pValue instanceof Date d)
		{
			return d.getTime();
		}
		
		return ((Date)DataTypeEnum.TimeStamp.fromString(pValue.toString())).getTime();
	}
}
