package jaltenix.css.report.output.manager.strategy.report.comparison.matcher;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class DataRecordMatch {
    private BaseModuleStep mBaseModuleStep;

    /**
     * A record object encapsulating a Source -> DataRecord pair relationship
     *
     * @param source source name
     * @param record data record resulting from fetch operation
     */
    public record DataRecordMatchResult(String source, @Nullable DataRecord record) {
    }

    private final LinkedHashMap<String, DataRecordMatchResult> mMatchResults;
    private Map<String, DataRecordDiff.FieldDiffResult> mDiffResults;

    private Map<BaseModuleStep, List<DataRecordMatch>> mChildMatches = new HashMap<>();

    /**
     * Basic Ctor
     *
     * @param pSources the list of source names to be compared
     */
    public DataRecordMatch(final List<String> pSources) {
        // Every source begins with a null record, which is what makes isRecordDeficient true for a
        // source that never receives a putResult. The merge function keeps the first occurrence of
        // a duplicate name, and LinkedHashMap preserves source order, so the first source is the
        // primary.
        mMatchResults = pSources.stream().collect(Collectors.toMap(
                s -> s,
                s -> new DataRecordMatchResult(s, null),
                (a, b) -> a,
                LinkedHashMap::new));
    }

    /**
     * Add a result to the match
     *
     * @param pSource a source name
     * @param pResult a resulting record
     */
    public void putResult(final String pSource, final DataRecord pResult) {
        // Putting a result for a known source replaces it in place and keeps its position. An
        // unknown source is appended at the end and can never become the primary.
        mMatchResults.put(pSource, new DataRecordMatchResult(pSource, pResult));
        // The cached diff would otherwise describe the previous records.
        mDiffResults = null; // invalidate cached diff results
    }

    /**
     * Whether any matched record has child records
     *
     * @return true if at least one record has children
     */
    public boolean hasChildren() {
        return mMatchResults.values().stream().anyMatch(rec -> rec.record() != null && rec.record().hasChildRecords());
    }

    /**
     * Access the step associated with this record.  This
     * will be drawn from the first non-null value in the map
     *
     * @return a {@link BaseModuleStep} object instance
     */
    public BaseModuleStep getBaseModuleStep() {
        // The step is cached after the first lookup and is not reset by putResult. It throws if no
        // record is present.
        if (mBaseModuleStep == null) {
            // Just find the first non-null value and get its module step
            mBaseModuleStep =
                    mMatchResults.values().stream().filter(r -> r.record() != null)
                            .map(r -> r.record().getStep()).findFirst()
                            .orElseThrow(() -> new FlexRuntimeException("No base module step found in compare record"));
        }
        return mBaseModuleStep;
    }

    /**
     * Gets the primary source result for this compare object.
     * Because order is guaranteed by a LinkedHashMap, this will be first in the list
     *
     * @return a {@link DataRecordMatchResult}
     */
    public DataRecordMatchResult getPrimarySourceResult() {
        // Throws NoSuchElementException when the match was built with no sources.
        return mMatchResults.entrySet().iterator().next().getValue();
    }

    /**
     * Returns the list of all result objects contained in the match
     *
     * @return a {@link List} of {@link DataRecordMatchResult} objects
     */
    public List<DataRecordMatchResult> getMatchResults() {
        return new ArrayList<>(mMatchResults.values().stream()
                .toList());
    }

    /**
     * Get the list of Key -> DataRecordField relationships for a particular field name
     *
     * @param pFieldName a field name
     * @return a {@link LinkedHashMap} object of record fields returned from each source
     */
    public LinkedHashMap<String, DataRecord.DataRecordField> getSourceFields(final String pFieldName) {
        final LinkedHashMap<String, DataRecord.DataRecordField> field = new LinkedHashMap<>();
        mMatchResults.forEach((key, value) -> {
            final DataRecord sourceRecord = value.record();
            // A missing record maps to null, so every source appears in the map, in order.
            field.put(key, sourceRecord == null ? null : sourceRecord.getRecordField(pFieldName));
        });
        return field;
    }

    /**
     * Get the difference results from the base Match
     *
     * @return a {@link Map} of {@link DataRecordDiff.FieldDiffResult} objects by field name
     */
    public Map<String, DataRecordDiff.FieldDiffResult> getDiffResults() {
        if (mDiffResults == null) {
            // This throws if every record is null, because DataRecordDiff needs at least one
            // record to read field names from.
            mDiffResults = new DataRecordDiff(mMatchResults.values()).diff();
        }
        return mDiffResults;
    }

    /**
     * Add child matches relative to a particular {@link BaseModuleStep}
     *
     * @param pStep    the {@link BaseModuleStep} to which these child matches are relative
     * @param pMatches a {@link List} of child record matches
     */
    public void addChildMatches(final BaseModuleStep pStep, final List<DataRecordMatch> pMatches) {
        // Child matches for the same step replace any matches added earlier.
        mChildMatches.put(pStep, pMatches);
    }

    /**
     * Provides a {@link Map} of child {@link List}s, using the child {@link BaseModuleStep} as a key.
     *
     * @return the {@link Map} of children
     */
    public Map<BaseModuleStep, List<DataRecordMatch>> getChildMatches() {
        return mChildMatches;
    }

    /**
     * Are there any record differences indicated by a comparison to the non-base record?
     *
     * @return true if yes, false if not
     */
    public boolean hasRecordDifference() {
        // Whitespace-only differences also count as differences here.
        return !getDiffResults().isEmpty();
    }

    /**
     * Utility method to determine if there is data not present in at least one of the records considered by the match
     *
     * @return true or false
     */
    public boolean isRecordDeficient() {
        return mMatchResults.values().stream()
                .anyMatch(r -> r.record() == null);
    }
}
