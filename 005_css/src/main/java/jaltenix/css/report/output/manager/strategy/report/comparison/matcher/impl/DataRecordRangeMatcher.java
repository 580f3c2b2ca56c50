/*
 * Narrows candidate records to those whose range overlaps the target record's range. Each range is
 * read from two step fields, found through the key matcher's shared per-step marker cache.
 * Subclasses supply the two marker identifiers and the boundary test in matches. This class
 * resolves the field codes, checks the metadata, reads both boundaries from the target and from
 * each candidate, and keeps the candidates for which matches returns true.
 */
package jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl;

import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Base class for a range comparison of data records
 */
public abstract class DataRecordRangeMatcher<T extends Serializable> implements IDataRecordMatcher {
   private static final FlexLogger LOG = FlexLogger.getLogger(DataRecordRangeMatcher.class.getName());

   @Override
   public List<DataRecord> findMatchingRecords(
         DataRecord pRecordToMatch,
         List<DataRecord> pOtherRecords) {
      final String methodName = "findMatchingRecords";

      List<String> rangeStartKeys = DataRecordKeyMatcher.getComparisonKeys(pRecordToMatch.getStep(), getRangeStartKeyIdentifier());
      List<String> rangeEndKeys = DataRecordKeyMatcher.getComparisonKeys(pRecordToMatch.getStep(), getRangeEndKeyIdentifier());
      // Declaring neither marker turns the rule off and hands back the caller's own list.
      if (FlexCommonUtils.isEmpty(rangeStartKeys) && FlexCommonUtils.isEmpty(rangeEndKeys)) {
         // No range keys declared, so this rule is skipped
         return pOtherRecords;
      }
      // A lone start or end marker is a metadata error, not an open range.
      if (FlexCommonUtils.isEmpty(rangeStartKeys) || FlexCommonUtils.isEmpty(rangeEndKeys)) {
         throw new FlexRuntimeException(String.format("Comparison range is missing start or end key [start: %s, end: %s] in the metadata " +
                                                            "for step %s",
                                                      getRangeStartKeyIdentifier(),
                                                      getRangeEndKeyIdentifier(),
                                                      pRecordToMatch.getStep().getName()));
      }

      // Only the first field carrying each marker is read, even if several fields are marked.
      T startRangeValue = pRecordToMatch.getRecordFieldValue(rangeStartKeys.get(0), null);
      T endRangeValue = pRecordToMatch.getRecordFieldValue(rangeEndKeys.get(0), null);
      // Filtering is skipped only when both boundaries are null; with one null boundary the target
      // is still compared, and matches decides what a null side means.
      if (startRangeValue == null && endRangeValue == null) {
         LOG.logInfo(methodName, "Invalid range for data object [start: {0}, end: {1}]", startRangeValue, endRangeValue);
         return pOtherRecords;
      }

      Pair<T, T> recordToMatchRange = Pair.of(startRangeValue, endRangeValue);
      return pOtherRecords.stream().filter(record -> {
         // A candidate's null boundaries are passed through unchanged, so matches handles open
         // ends.
         Pair<T, T> otherRange = Pair.of(record.getRecordFieldValue(rangeStartKeys.get(0), null),
                                         record.getRecordFieldValue(rangeEndKeys.get(0), null));
         return matches(recordToMatchRange, otherRange);
      }).toList();
   }

   /**
    * Implement the logic to compare ranges.
    *
    * @param pRecordToMatchRange boundary of the target record key range
    * @param pOtherRecord        other record's key range
    * @return true if match. Otherwise, false.
    */
   protected abstract boolean matches(
         Pair<T, T> pRecordToMatchRange,
         Pair<T, T> pOtherRecord);

   protected abstract String getRangeStartKeyIdentifier();

   protected abstract String getRangeEndKeyIdentifier();
}
