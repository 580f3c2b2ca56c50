package jaltenix.css.core.environment;

import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * This is the abstract class that defines how the application interacts with different types of data sources to retrieve translation and live data
 */
public abstract class CSSDataSource {

	/**
	 * Wrapper class representing the response of a date parsing
	 *
	 * @param milliseconds The retrieved millisecond value
	 * @param status       Text from the source dataset describing why a date value was invalid. Set to null if the value was valid
	 */
	public record DateParseResponse(@Nullable Long milliseconds, @Nullable String status) { }

	// Name of the data source
	private final String mName;

	// Map of the properties associated with the data source
	private final Map<String, Serializable> mProperties;

	public CSSDataSource(String pName, Map<String, Serializable> pProperties) {
		mName = pName;
		mProperties = pProperties;
	}

	/**
	 * Retrieves the name of the data source
	 *
	 * @return name of the data source
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Retrieves the collection of properties associated with the data source
	 *
	 * @return    data source properties
	 */
	protected Map<String,Serializable> getProperties() {
		return mProperties;
	}

	/**
	 * Retrieves the total count of records that exist in the source for the given entity and step
	 *
	 * @param pFetchContext Context of the given entity for which to fetch step data
	 * @return total record count
	 * @throws EnvironmentConnectionException An error occurred while attempting connection to the source
	 * @throws EnvironmentFetchingException An error occurred while attempting to retrieve data from the source
	 */
	public abstract Integer getTotalCount(ModuleStepFetchContext pFetchContext) throws EnvironmentConnectionException, EnvironmentFetchingException;

	/**
	 * Retrieves step data records
	 *
	 * @param pFetchContext Context of the given entity for which to fetch step data
	 * @return a stream of data records
	 * @throws EnvironmentConnectionException An error occurred while attempting connection to the source
	 * @throws EnvironmentFetchingException An error occurred while attempting to retrieve data from the source
	 */
	public abstract Stream<DataRecord> getData(ModuleStepFetchContext pFetchContext) throws EnvironmentConnectionException, EnvironmentFetchingException;

	/**
	 * Given a data record field, attempts to retrieve a millisecond representation of its date value, taking the source format into consideration
	 *
	 * @param pField field to additionally evaluate to retrieve millisecond representation
	 * @return A {@link DateParseResponse} object containing the millisecond representation of the date field if retrievable - null if not
	 *          and a description of the invalid/non-parseable value, if applicable
	 */
	public abstract DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField pField);

	/**
	 *  Given a DateTime data record field, a formatter, and timezone id, format into target date time format.
	 *  Values that are not epoch milliseconds are returned unchanged.
	 *
	 * @param pField date time data record field containing raw source datetime value to format
	 * @param pFormat target date time formatter to translate source value to target format
	 * @param pHistoryFieldTimezoneId timezone id used when the field is a history field; UTC is used otherwise
	 * @return string containing target date format
	 */
	public String formatTimestampField(DataRecord.DataRecordField pField, DateTimeFormatter pFormat,String pHistoryFieldTimezoneId) {
		// History fields use the caller's timezone, all other fields use UTC; a null or empty
		// history timezone also falls back to UTC.
		String timezoneId =  pField.getFieldDef().isHistoryField() ? pHistoryFieldTimezoneId : "UTC";
		// Only whole-number strings are treated as epoch milliseconds; anything else, placeholders
		// included, is passed through as is.
		if(FlexCommonUtils.isLong(pField.getStringValue())){
			return formatLongMillis(pField.getStringValue(),pFormat,timezoneId);
		}
		return pField.getStringValue();
	}

	/**
	 *  Given a Date data record field, a formatter, and timezone id, format into target date format.
	 *  Values that are not epoch milliseconds are returned unchanged.
	 *
	 * @param pField date time data record field containing raw source datetime value to format
	 * @param pFormat target date time formatter to translate source value to target format
	 * @param pHistoryFieldTimezoneId timezone id used when the field is a history field; UTC is used otherwise
	 * @return string containing target date format
	 */
	public String formatDateField(DataRecord.DataRecordField pField, DateTimeFormatter pFormat,String pHistoryFieldTimezoneId) {
		// Same conversion as formatTimestampField; the formatter alone decides whether a time part
		// is shown.
		String timezoneId =  pField.getFieldDef().isHistoryField() ? pHistoryFieldTimezoneId : "UTC";
		if(FlexCommonUtils.isLong(pField.getStringValue())){
			return formatLongMillis(pField.getStringValue(),pFormat,timezoneId);
		}
		return pField.getStringValue();
	}

	/**
	 * Convert string representation of epoch millis to a date time with supplied formatting
	 */
	protected String formatLongMillis(String pMillisecondString, DateTimeFormatter pFormatter, @Nullable String pTimezoneId) {
		String timezoneId = FlexCommonUtils.isNotEmpty(pTimezoneId) ? pTimezoneId : "UTC";
		// The result is upper-cased, so month names come out like JAN. Passing an invalid zone id
		// throws.
		return Instant.ofEpochMilli(Long.parseLong(pMillisecondString))
				.atZone(ZoneId.of(timezoneId))
				.format(pFormatter)
				.toUpperCase();
	}


	/**
	 * Performs cleanup as needed for the data source
	 */
	public void cleanup(){
		// Do nothing by default
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "{" +
				"mName=" + mName +
				'}';
	}
}
