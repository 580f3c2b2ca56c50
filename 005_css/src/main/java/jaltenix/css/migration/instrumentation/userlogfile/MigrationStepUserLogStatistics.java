package jaltenix.css.migration.instrumentation.userlogfile;

import jaltenix.css.core.common.StatusResult;
import jaltenix.css.migration.MigrationStepObjectResult;
import jaltenix.css.migration.MigrationUploadResponseObject;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Container class for a Migration Step user log summary details that will appear in the user log
 * <br><br>
 * This class centralizes the tracking of:
 * <br> - Total top level records
 * <br> - Records marked for exclusion
 * <br> - Records with no action
 * <br> - Processed top level records
 * <br>
 * Custom migration steps can override/extend the default summary details using these methods:
 * <br>- {@code getSummaryEntries} : Access to tracked entries. Custom implementations can then add/update them
 * <br>- {@code getSummaryTextStyles} : Access to tracked text styles (mainly used for user logs). Custom implementations can then add/update them
 * <br>- {@code refreshDefaultSummaryDetails} : Forces an update to the default summary entries (based on the current tracked values)
 * <br>- {@code getAdditionalDetailsSections} : List of additional details sections. Custom implementations can add entries
 */
public class MigrationStepUserLogStatistics {

    /**
     * Format for timestamps emitted when the upload phase starts/completes.
     */
    private static final DateTimeFormatter UPLOAD_SUMMARY_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * Output label for total top level records.
     */
    private static final String TOTAL_RECORD_COUNT_TITLE = "Total Number of Records";
    /**
     * Output label for top level records flagged for exclusion.
     */
    private static final String NUMBER_RECORDS_EXCLUDED_TITLE = "Number of Records Marked for Exclusion";
    /**
     * Output label for top level records that executed but produced no action.
     */
    private static final String NUMBER_OF_RECORDS_WITH_NO_ACTION_TITLE = "Number of Records With No Action";
    /**
     * Output label for top level records that were processed.
     */
    private static final String NUMBER_OF_RECORDS_PROCESSED_TITLE = "Number of Records Processed";
    /**
     * Output label for top level records that were not processed.
     */
    private static final String NUMBER_OF_RECORDS_NOT_PROCESSED_TITLE = "Number of Records Not Processed";
    /**
     * Output label for the total count of error records processed during the migration step.
     */
    private static final String NUMBER_OF_RECORDS_WITH_ERRORS_TITLE = "Number of Records With Errors";
    /**
     * Output label for the total count of successfully migrated records during the migration step.
     */
    private static final String NUMBER_OF_SUCCESSFUL_RECORDS_TITLE = "Number of Successful Records";
    /**
     * Field used to exclude records from processing based on content flagged for exclusion
     */
    private static final String MARK_FOR_EXCLUSION_FIELD = "MARK_FOR_EXCLUSION";

    /**
     * Data structure that will contain all summary values and details to be displayed in the user log file
     */
    private final Map<String, String> mSummaryEntries = new LinkedHashMap<>();
    /**
     * Data structure that will contain the style (text color) for each entry part of the summary entries
     */
    private final Map<String, TextStyle> mSummaryTextStyles = new HashMap<>();
    /**
     * Data structure that will contain custom additional details sections to be added in the user log summary section
     */
    private final Map<String, String> mAdditionalDetailsSections = new LinkedHashMap<>();

    // ------------------------------------------------------------------------
    // Step statistics.
    // ------------------------------------------------------------------------
    private final int mTotalTopLevelRecordCount;
    /**
     * Incremented only for top level records whose MARK_FOR_EXCLUSION field is Boolean TRUE; these
     * records still count as processed too.
     */
    private int mRecordsMarkedForExclusionCount = 0;
    /**
     * Counts top level records whose result status is SKIPPED; child records never change this
     * value.
     */
    private int mRecordsWithNoActionCount = 0;
    /**
     * Incremented once per top level record before migration, so it includes excluded records and
     * those that later fail.
     */
    private int mProcessedTopLevelRecordCount = 0;
    private int mSuccessfulRecordCount = 0;
    private int mErrorRecordCount = 0;

    /**
     * When false, the error and success entries never appear in the summary, even though their
     * counters still increase.
     */
    private final boolean mDisplayRecordStatusCounts;

    public MigrationStepUserLogStatistics(boolean pDisplayRecordStatusCounts, int pTotalTopParentRecordCount) {
        mTotalTopLevelRecordCount = pTotalTopParentRecordCount;
        mDisplayRecordStatusCounts = pDisplayRecordStatusCounts;

        // Add default/empty values to the summary entries
        mSummaryEntries.put(TOTAL_RECORD_COUNT_TITLE, pTotalTopParentRecordCount + "");
        mSummaryEntries.put(NUMBER_RECORDS_EXCLUDED_TITLE, 0 + "");
        mSummaryEntries.put(NUMBER_OF_RECORDS_WITH_NO_ACTION_TITLE, 0 + "");
        mSummaryEntries.put(NUMBER_OF_RECORDS_PROCESSED_TITLE, 0 + "");
        mSummaryEntries.put(NUMBER_OF_RECORDS_NOT_PROCESSED_TITLE, 0 + "");
        // The error entry gets its red style here but no value; its row only appears after the
        // first refreshDefaultSummaryDetails call.
        if (pDisplayRecordStatusCounts) {
            // Add any default text style
            mSummaryTextStyles.put(NUMBER_OF_RECORDS_WITH_ERRORS_TITLE, TextStyle.builder().withTextColor("#FF0000").build());
            // Add default/empty values to the summary entries
            mSummaryEntries.put(NUMBER_OF_SUCCESSFUL_RECORDS_TITLE, 0 + "");
        }
    }

    /**
     * Gets the processed top level record count
     *
     * @return The processed top level record count
     */
    public int getProcessedTopLevelRecordCount() {
        return mProcessedTopLevelRecordCount;
    }

    /**
     * Gets the migration step summary entries that will be added as summary details in the user log file
     * Custom implemented MigrationStep can add custom entries in this method result
     *
     * @return The migration step summary entries
     */
    public Map<String, String> getSummaryEntries() {
        return mSummaryEntries;
    }

    /**
     * Gets the migration step summary entry style that will be applied as part of the migration step summary entries written in the user log file
     * Custom implemented MigrationStep can customize the style for the entries in this method result
     *
     * @return The migration step summary entry styles
     */
    public Map<String, TextStyle> getSummaryTextStyles() {
        return mSummaryTextStyles;
    }

    /**
     * Additional sections for the user log file that will be added to the summary html - those should be formatted for the html body
     * Custom implemented MigrationStep can add custom entries in this method result
     *
     * @return The migration step additional details sections
     */
    public Map<String, String> getAdditionalDetailsSections() {
        return mAdditionalDetailsSections;
    }

    /**
     * Updates the default summary entries based on the currently tracked statistics
     */
    public void refreshDefaultSummaryDetails() {
        // Clamped at zero because callbacks can report more top level records than the declared
        // total, e.g. 10 total and 12 processed shows 0, not -2.
        int notProcessedRecordCount = Math.max(0, mTotalTopLevelRecordCount - mProcessedTopLevelRecordCount);
        // Puts on existing keys keep their first insertion position in the LinkedHashMap, so the
        // default rows stay in constructor order ahead of custom entries.
        mSummaryEntries.put(TOTAL_RECORD_COUNT_TITLE, Integer.toString(mTotalTopLevelRecordCount));
        mSummaryEntries.put(NUMBER_RECORDS_EXCLUDED_TITLE, Integer.toString(mRecordsMarkedForExclusionCount));
        mSummaryEntries.put(NUMBER_OF_RECORDS_WITH_NO_ACTION_TITLE, Integer.toString(mRecordsWithNoActionCount));
        mSummaryEntries.put(NUMBER_OF_RECORDS_PROCESSED_TITLE, Integer.toString(mProcessedTopLevelRecordCount));
        mSummaryEntries.put(NUMBER_OF_RECORDS_NOT_PROCESSED_TITLE, Integer.toString(notProcessedRecordCount));
        if (mDisplayRecordStatusCounts) {
            mSummaryEntries.put(NUMBER_OF_RECORDS_WITH_ERRORS_TITLE, Integer.toString(mErrorRecordCount));
            mSummaryEntries.put(NUMBER_OF_SUCCESSFUL_RECORDS_TITLE, Integer.toString(mSuccessfulRecordCount));
        }
    }

    public void onBeforeMigrateRecord(MigrationStepType.RecordTreeContext pRecord, List<MigrationStepType.RecordTreeContext> pParentRecords) {
        // An empty parent list marks a top level record; a null list would throw here, while the
        // after-hook treats null as top level.
        if (pParentRecords.isEmpty()) {
            mProcessedTopLevelRecordCount++;

            // Passing false as the default means a missing field counts as not excluded; only a
            // real Boolean TRUE matches.
            if (Boolean.TRUE.equals(pRecord.record().getRecordFieldValue(MARK_FOR_EXCLUSION_FIELD, false))) {
                // Count top level records flagged for exclusion
                mRecordsMarkedForExclusionCount++;
            }
        }
    }

    public void onAfterMigrateRecord(MigrationStepType.RecordTreeContext pRecord,
                                     List<MigrationStepType.RecordTreeContext> pParentRecords,
                                     MigrationStepObjectResult.MigrationStepRecordResult pMigrationRecordResult) {
        StatusResult status = pMigrationRecordResult.result();
        // Uses a null-tolerant emptiness check, unlike the before-hook, so only top level record
        // results are tallied.
        if (FlexCommonUtils.isEmpty(pParentRecords)) {
            // Statuses not listed here are ignored and leave every counter unchanged.
            switch (status.getStatus()) {
                case SKIPPED -> mRecordsWithNoActionCount++;
                case WARNING, SUCCESS -> mSuccessfulRecordCount++;
                case ERROR -> mErrorRecordCount++;
            }
        }
    }

    /**
     * Record the timestamp before the data upload is submitted.
     */
    public void beforeAPIDataUpload() {
        // Wall-clock time in the JVM default zone, formatted as HH:mm:ss with no date; repeated
        // calls overwrite the same entry.
        mSummaryEntries.put(
                "Data Upload Submitted",
                Instant.now().atZone(ZoneId.systemDefault()).format(UPLOAD_SUMMARY_TIME_FORMAT));
    }

    /**
     * Handle responses from upload (updating the status).
     *
     * @param pUploadResponse the upload response
     */
    public void afterAPIDataUpload(MigrationUploadResponseObject pUploadResponse) {
        mSummaryEntries.put(
                "Data Upload Completed",
                Instant.now().atZone(ZoneId.systemDefault()).format(UPLOAD_SUMMARY_TIME_FORMAT));

        // The completion time is recorded even if the response is null, so a missing response
        // still closes the upload timing.
        if (pUploadResponse == null) {
            return;
        }

        // Entries sharing the same details name replace each other, and the later response wins.
        mAdditionalDetailsSections.put(
                pUploadResponse.getUploadDetailsName(),
                pUploadResponse.getUserLogs());
    }
}
