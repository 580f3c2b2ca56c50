/*
 * Walks one data record and, recursively, every nested child record, setting the display value of
 * each non-empty TimeStamp or Date field to text the data source formats with the configured
 * default pattern and history-field timezone. Fields of any other type keep their display value,
 * and format() is the only public entry point.
 */
package jaltenix.css.report.output.manager.strategy.report;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * Responsible for formatting data record fields for output purposes.
 * Right now, only supports formatting Date and TimeStamp fields.
 */
public class DataRecordDisplayFormatter
{
	private final DataRecord mDataRecord;
	private final OutputConfiguration mOutputConfiguration;
	private final CSSDataSource mDataSource;

	public DataRecordDisplayFormatter(DataRecord pDataRecord, OutputConfiguration pOutputConfiguration, CSSDataSource pDataSource)
	{
		mDataRecord = pDataRecord;
		mOutputConfiguration = pOutputConfiguration;
		mDataSource = pDataSource;
	}

	public void format()
	{
		formatDataRecord(mDataRecord);
	}

	private void formatDataRecord(DataRecord pRecord)
	{
		pRecord.getRecordFields().forEach(field -> {
			// Null fields, fields without a definition and fields whose string value is empty are
			// skipped, so the data source is only asked to format fields that carry a value.
			if (field == null || field.getFieldDef() == null || !FlexCommonUtils.isNotEmpty(field.getStringValue()))
			{
				return;
			}

			// Only TimeStamp and Date are handled, so any other data type falls through the switch
			// with its display value unchanged.
			switch (field.getFieldDef().getDataType())
			{
				case TimeStamp:
					field.setDisplayValue(mDataSource.formatTimestampField(field, mOutputConfiguration.getDefaultDateTimeFormat(), mOutputConfiguration.getHistoryFieldsTimezoneId()));
					break;
				case Date:
					field.setDisplayValue(mDataSource.formatDateField(field, mOutputConfiguration.getDefaultDateFormat(), mOutputConfiguration.getHistoryFieldsTimezoneId()));
					break;
			}
		});

		if (pRecord.hasChildRecords())
		{
			// Child records are grouped in a map whose values each hold several records, and each
			// one is passed back through this method, so grandchildren and deeper levels are
			// formatted as well.
			pRecord.getChildRecords().values().forEach(m -> m.forEach(this::formatDataRecord));
		}
	}
}
