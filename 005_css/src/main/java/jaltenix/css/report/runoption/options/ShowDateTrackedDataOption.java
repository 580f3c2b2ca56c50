/*
 * Fixes the date used for date-sensitive data in a run. The constructor reads
 * SHOW_DATE_TRACKED_DATA_AS_OF_DATE from the full option map, or falls back to the current time.
 * Before each step's data source fetch, that date is put into the fetch context's replacement
 * tokens under the AS_OF_DATE token. The same date is shown in the run option legend.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Custom Date provided to the configuration which will be used as the replacement value for the AS_OF_DATE token, or the current date by default. The AS_OF_DATE
 * token is used for retrieving data sensitive to a certain date.
 */
public class ShowDateTrackedDataOption extends OutputRunOption {
	private static final long	serialVersionUID				= -3823881114057808963L;

	private final Date			mShowDateTrackedDataAsOfDate;

	public ShowDateTrackedDataOption(final Map<RunOptionEnum, Serializable> pAllOptions,
			final RunOptionContext pContext) {
		super(pAllOptions, pContext);

		final Serializable	showDateTrackedDataAsOfDate	= pAllOptions
				.get(RunOptionEnum.SHOW_DATE_TRACKED_DATA_AS_OF_DATE);
		if (showDateTrackedDataAsOfDate != null) {
			// The map value must be a Long of epoch milliseconds; any other type throws
			// ClassCastException here.
			mShowDateTrackedDataAsOfDate = new Date(((Long) showDateTrackedDataAsOfDate));
		} else {
			// The fallback time is taken once, at construction, so every step fetch in the run
			// shares the same date.
			mShowDateTrackedDataAsOfDate = new Date(System.currentTimeMillis());
		}
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void beforeStepDataSourceFetch(final ProcessGroupStep pProcessGroupStep,
			final ModuleStepFetchContext pFetchContext, final CSSDataSource pEnvironment) {
		// Called before each step fetch; put overwrites any AS_OF_DATE value already in the token
		// map.
		pFetchContext
				.getReplacementTokens()
				.put(MetadataTokenKey.AS_OF_DATE.getReplacementToken(),
						MetadataTokenKey.AS_OF_DATE.toReplacementValue(mShowDateTrackedDataAsOfDate));
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues() {
		// The legend date is formatted in UTC and upper-cased. For example, epoch 0 becomes
		// "01-Jan-1970" and then "01-JAN-1970" in an English default locale.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return List.of(new OutputLegendField("Data Tracked As Of Date", new TextValue(dateFormat.format(mShowDateTrackedDataAsOfDate).toUpperCase())));
	}
}
