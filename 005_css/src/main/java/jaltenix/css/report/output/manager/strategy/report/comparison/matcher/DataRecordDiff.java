package jaltenix.css.report.output.manager.strategy.report.comparison.matcher;

import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * A class used to classify differences between a set of pre-matched {@link DataRecord}s
 */
public class DataRecordDiff {
    private final Collection<DataRecordMatch.DataRecordMatchResult> mResults;

    /**
     * An enum indicating the difference type
     */
    public enum FieldDiffType {
        /**
         * Detected differences involve data, not merely whitespace
         */
        DATA_DIFF,
        /**
         * Differences are observable only via whitespace
         */
        WHITESPACE_DIFF
    }

    /**
     * A record object encompassing result information: type + count
     *
     * @param type  Indicates type of difference
     * @param count the number of distinct values found, minus one
     */
    public record FieldDiffResult(FieldDiffType type, Integer count) {
    }

    /**
     * Basic Ctor
     *
     * @param pResults A collection of all the records to be compared
     */
    DataRecordDiff(Collection<DataRecordMatch.DataRecordMatchResult> pResults) {
        // The collection is kept by reference, not copied, so diff() sees its current contents
        // each time it runs.
        mResults = pResults;
    }

    /**
     * Calculates diffs across ALL fields for the object
     *
     * @return a Map of Field Names to instances of {@link FieldDiffResult}
     */
    public Map<String, FieldDiffResult> diff() {
        final Map<String, FieldDiffResult> output = new HashMap<>();
        // Source order is preserved, which keeps each field list aligned with the match results.
        final ArrayList<DataRecordMatch.DataRecordMatchResult> workingResults = new ArrayList<>(mResults);

        // Just pull this from the first match that exists -- any record will do
        final DataRecordMatch.DataRecordMatchResult firstNonNullMatch =
                workingResults.stream().filter(res -> res.record() != null).findFirst().orElseThrow();

        // Field names come only from the first record that is present. A field that exists only in
        // a later record is never compared. If every record is null, orElseThrow fails.
        firstNonNullMatch.record().getRecordFields().stream()
                .filter(f -> f.getFieldDef() != null && f.getFieldDef().getName() != null)
                .forEach(field -> {
                    final List<DataRecord.DataRecordField> sourceFields = workingResults.stream()
                            .map(r -> {
                                if (r.record() != null) {
                                    return r.record().getRecordField(field.name());
                                } else {
                                    // A null placeholder keeps a missing record in the list. It is
                                    // later read as an empty value, so a missing record differs
                                    // from a present one that has a value.
                                    return null;
                                }
                            }).toList();

                    final FieldDiffResult result = getFieldDiffResult(sourceFields);
                    if (result != null) {
                        output.put(field.name(), result);
                    }
                });
        return output;
    }

    @Nullable
    private FieldDiffResult getFieldDiffResult(List<DataRecord.DataRecordField> pSourceFields) {
        // Get the set of unique source Field Values
        final Set<String> valueSet = pSourceFields.stream()
                .map(f -> f == null ? "" : f.getStringValue())
                .collect(Collectors.toSet());

        // Example: the values "a", "a " and "b" give 3 distinct values, so the count is 2.
        // Stripping whitespace leaves "a" and "b", which is still more than one value, so the type
        // is DATA_DIFF.
        if (valueSet.size() > 1) {
            // If any source marks the field as a history field, that field's differences are
            // ignored entirely.
            if (pSourceFields.stream().anyMatch(f -> f != null && f.getFieldDef() != null && f.getFieldDef().isHistoryField())) {
                // Disregard change history fields
                return null;
            }

            // Now, just check for whitespace-only iterations and build the object
            if (valueSet.stream().map(v -> v.replaceAll("\\s", ""))
                    .collect(Collectors.toSet()).size() > 1) {

                return new FieldDiffResult(FieldDiffType.DATA_DIFF, valueSet.size() - 1);
            } else {
                return new FieldDiffResult(FieldDiffType.WHITESPACE_DIFF, valueSet.size() - 1);
            }
        } else {
            // A field with identical values in every source gets no entry, so an empty diff map
            // means the records match.
            return null;
        }
    }
}
