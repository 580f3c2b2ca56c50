package jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for a single key comparison of data records
 */
public abstract class DataRecordKeyMatcher implements IDataRecordMatcher {
   private static final FlexLogger LOG = FlexLogger.getLogger(DataRecordKeyMatcher.class.getName());

   /**
    * Keyed by step code, then by key identifier; a plain HashMap with no locking, and entries are
    * never evicted.
    */
   private static final Map<String, Map<String, List<String>>> sComparisonKeyFieldCache = new HashMap<>();

   /**
    * Returns the codes of the step's fields whose comparison marker equals the identifier, in
    * field order; an empty list when none do.
    */
   static List<String> getComparisonKeys(
         BaseModuleStep pBaseStep,
         String pKeyIdentifier) {
      return sComparisonKeyFieldCache.computeIfAbsent(pBaseStep.getCode(), stepCode -> new HashMap<>())
                                     .computeIfAbsent(pKeyIdentifier,
                                                      key -> pBaseStep.getFields().stream()
                                                                      .filter(f -> key.equals(f.getComparison()))
                                                                      .map(ModuleStepField::getCode)
                                                                      .toList());
   }

   @Override
   public List<DataRecord> findMatchingRecords(
         DataRecord pRecordToMatch,
         List<DataRecord> pOtherRecords) {
      final String methodName = "findMatchingRecords";

      List<String> comparisonKeys = getComparisonKeys(pRecordToMatch.getStep(), getKeyIdentifier());
      if (FlexCommonUtils.isEmpty(comparisonKeys)) {
         if (isRequiredComparison()) {
            throw new FlexRuntimeException(String.format("Comparison '%s' marker is missing in the metadata " +
                                                               "for step %s",
                                                         getKeyIdentifier(),
                                                         pRecordToMatch.getStep().getName()));
         }
         LOG.logFinest(methodName, "No comparison key found {0}. Continuing.", getKeyIdentifier());
         // A terminating matcher ends matching with no result; otherwise this rule passes every
         // candidate through unfiltered.
         return isTerminatingComparison() ? List.of() : pOtherRecords;
      }

      // The key keeps one position per field, so records differing in which field is null get
      // different keys.
      Serializable recordToMatchKey = getComparisonValue(pRecordToMatch, comparisonKeys);
      if (recordToMatchKey == null) {
         if (isRequiredComparison()) {
            LOG.logFiner(methodName,
                         "Comparison {0} value is null for data record {1}",
                         comparisonKeys,
                         pRecordToMatch);
            // A required comparison with no value on the record to match yields no matches rather
            // than passing candidates through.
            return List.of();
         }
         return isTerminatingComparison() ? List.of() : pOtherRecords;
      }

      // Candidates with a null key never equal a non-null key, so they are dropped.
      return pOtherRecords.stream()
                          .filter(record -> recordToMatchKey.equals(getComparisonValue(record, comparisonKeys)))
                          .toList();
   }


   /**
    * Same as {@link #findMatchingRecords(DataRecord, List)} but uses a hash index built by
    * {@link #buildSharedKeyIndex}. The caller's {@code pOtherRecords} list is treated as the live
    * set of candidates: any matching record present in that list is returned; records absent from the list
    * are silently skipped.
    * <p>
    * Falls back to the linear scan when the index is {@code null}.
    */
   public List<DataRecord> findMatchingRecordsWithSharedIndex(
         DataRecord pRecordToMatch,
         List<DataRecord> pOtherRecords,
         Map<Serializable, List<DataRecord>> pKeyIndex) {
      if (pKeyIndex == null) {
         return findMatchingRecords(pRecordToMatch, pOtherRecords);
      }

      final String methodName = "findMatchingRecordsWithSharedIndex";
      List<String> comparisonKeys = getComparisonKeys(pRecordToMatch.getStep(), getKeyIdentifier());
      if (FlexCommonUtils.isEmpty(comparisonKeys)) {
         if (isRequiredComparison()) {
            throw new FlexRuntimeException(String.format("Comparison '%s' marker is missing in the metadata " +
                                                               "for step %s",
                                                         getKeyIdentifier(),
                                                         pRecordToMatch.getStep().getName()));
         }
         LOG.logFinest(methodName, "No comparison key found {0}. Continuing.", getKeyIdentifier());
         // Returns a copy here, unlike the linear version, so callers may change the result
         // without touching their list.
         return isTerminatingComparison() ? List.of() : new ArrayList<>(pOtherRecords);
      }

      Serializable recordToMatchKey = getComparisonValue(pRecordToMatch, comparisonKeys);
      if (recordToMatchKey == null) {
         if (isRequiredComparison()) {
            LOG.logFiner(methodName,
                         "Comparison {0} value is null for data record {1}",
                         comparisonKeys,
                         pRecordToMatch);
            return List.of();
         }
         return isTerminatingComparison() ? List.of() : new ArrayList<>(pOtherRecords);
      }

      // Records whose key was null when the index was built sit in no bucket and so never match
      // here.
      List<DataRecord> bucket = pKeyIndex.get(recordToMatchKey);
      if (bucket == null || bucket.isEmpty()) {
         return List.of();
      }

      // Walk the bucket but only keep records that are still in the live working set, using a Set for
      // constant-time membership checks.
      Set<DataRecord> inPlay = new HashSet<>(pOtherRecords);
      List<DataRecord> matches = new ArrayList<>(Math.min(bucket.size(), inPlay.size()));
      for (DataRecord record : bucket) {
         if (inPlay.contains(record)) {
            matches.add(record);
         }
      }
      return matches;
   }

   /**
    * Builds a hash index from the matcher's key fields to the list of records that share that key. The index is
    * intended for re-use across multiple calls. Returns {@code null} if the rule's comparison keys are
    * not declared, so callers can gate the fast path on a non-null index.
    */
   public static Map<Serializable, List<DataRecord>> buildSharedKeyIndex(BaseModuleStep pStep,
                                                                        String pKeyIdentifier,
                                                                        List<DataRecord> pRecords) {
      // Keys are looked up once for pStep; every record is assumed to belong to that step.
      List<String> keys = getComparisonKeys(pStep, pKeyIdentifier);
      if (FlexCommonUtils.isEmpty(keys)) {
         return null;
      }
      Map<Serializable, List<DataRecord>> index = new HashMap<>();
      for (DataRecord record : pRecords) {
         // Uses the static helper, so a subclass override of getComparisonValue is not reflected
         // in the index.
         Serializable key = comparisonValueFor(record, keys);
         if (key == null) {
            continue;
         }
         index.computeIfAbsent(key, k -> new ArrayList<>()).add(record);
      }
      return index;
   }

   /**
    * Removes {@code pRecord} from the indexed bucket for its comparison-key value, if any, and drops the bucket
    * once it is empty.
    *
    * @param pKeyIndex     index previously built by {@link #buildSharedKeyIndex}; null is a no-op
    * @param pRecord       record to remove; null is a no-op
    * @param pKeyIdentifier comparison-key identifier matching the rule that produced {@code pKeyIndex}
    */
   public static void removeRecordFromSharedKeyIndex(Map<Serializable, List<DataRecord>> pKeyIndex,
                                                    DataRecord pRecord,
                                                    String pKeyIdentifier) {
      if (pKeyIndex == null || pRecord == null) {
         return;
      }
      // The record's own step must be the one the index was built for, or the key computed here
      // can miss its bucket.
      List<String> keys = getComparisonKeys(pRecord.getStep(), pKeyIdentifier);
      if (FlexCommonUtils.isEmpty(keys)) {
         return;
      }
      Serializable key = comparisonValueFor(pRecord, keys);
      if (key == null) {
         return;
      }
      List<DataRecord> bucket = pKeyIndex.get(key);
      if (bucket != null) {
         // Removes only the first equal entry; a record added twice leaves one copy.
         bucket.remove(pRecord);
         if (bucket.isEmpty()) {
            // Dropping empty buckets lets lookups treat an absent key and an emptied key the same.
            pKeyIndex.remove(key);
         }
      }
   }

   /**
    * Keep this method exposed for extension if needed
    *
    * @param pRecord    target data record
    * @param pFieldKeys comparison field keys
    * @return serializable object
    */
   protected Serializable getComparisonValue(
         DataRecord pRecord,
         List<String> pFieldKeys) {
      return comparisonValueFor(pRecord, pFieldKeys);
   }

   /**
    * For values "A", null, "B" the key is "A||||||B"; if all values are null the result is null,
    * never an empty string.
    */
   private static Serializable comparisonValueFor(DataRecord pRecord, List<String> pFieldKeys) {
      StringBuilder sb = new StringBuilder();
      boolean hasValue = false;
      boolean first = true;
      for (String fieldKey : pFieldKeys) {
         if (!first) {
            sb.append("|||"); // Separator for multiple fields
         }
         first = false;
         Object value = pRecord.getRecordFieldValue(fieldKey, null);
         if (value != null) {
            String text = value.toString();
            sb.append(text);
            hasValue |= !text.isEmpty();
         }
      }

      return hasValue ? sb.toString() : null;
   }

   /**
    * The comparison marker value looked up in the step field metadata.
    */
   protected abstract String getKeyIdentifier();

   /**
    * When true, missing key fields throw and a missing value yields no matches.
    */
   protected boolean isRequiredComparison() {
      return false;
   }

   /**
    * When true, missing keys or values end matching with an empty result instead of passing all
    * candidates on.
    */
   protected boolean isTerminatingComparison() {
      return false;
   }
}
