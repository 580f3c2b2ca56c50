/*
 * Turns an action detail's field function into a boolean for the current record. LINE_n_IS_TRUE
 * and LINE_n_IS_FALSE read stored criteria results. A fixed set of keywords tests nullness, the
 * record's position, or its equality with the previous record. Any other text runs as Groovy
 * through the context callback.
 */
package jaltenix.css.migration.type;

import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class FieldFunctionResolver {

   private final ActionDetailContext mActionDetailContext;

   FieldFunctionResolver(ActionDetailContext pActionDetailContext) {
      mActionDetailContext = pActionDetailContext;
   }

   boolean resolve() {
      String fieldFunc = mActionDetailContext.actionDetail().getFieldFunction();

      if (FlexCommonUtils.isNotEmpty(fieldFunc) && fieldFunc.startsWith("LINE_") && (fieldFunc.endsWith("_IS_TRUE") || fieldFunc.endsWith("_IS_FALSE"))) {
         String[] parts = fieldFunc.split("_");
         // For 'LINE_3_IS_TRUE', parts[1] is '3', so the result for sequence 3 is read; a missing
         // entry counts as false, which makes 'LINE_3_IS_FALSE' true.
         int sequenceNumber = Integer.parseInt(parts[1]);
         Boolean lineCriteriaResult = mActionDetailContext.matchCriteriaResult().get(sequenceNumber);
         return fieldFunc.endsWith("_IS_TRUE") == Boolean.TRUE.equals(lineCriteriaResult);
      }

      return switch (fieldFunc) {
         case "IS_NULL" -> (Boolean) mActionDetailContext.runGroovy().apply("FIELD == null");
         case "IS_NOT_NULL" -> (Boolean) mActionDetailContext.runGroovy().apply("FIELD != null");
         // indexOf uses equals; a record absent from the list gives -1, so it is not treated as
         // first.
         case "IS_FIRST_RECORD" ->
                 mActionDetailContext.allDataRecords().indexOf(mActionDetailContext.dataRecord()) == 0;
         case "NOT_FIRST_RECORD" ->
                 mActionDetailContext.allDataRecords().indexOf(mActionDetailContext.dataRecord()) != 0;
         case "EQUAL_PREVIOUS_RECORD" -> {
            int index = mActionDetailContext.allDataRecords().indexOf(mActionDetailContext.dataRecord());
            // With no previous record, including when the record is not found, the two records
            // count as unequal.
            if (index >= 1) {
               DataRecord previousRecord = mActionDetailContext.allDataRecords().get(index - 1);
               yield areRecordFieldsEqual(mActionDetailContext.dataRecord(), previousRecord);
            }
            yield false;
         }
         case "NOT_EQUAL_PREVIOUS_RECORD" -> {
            int index = mActionDetailContext.allDataRecords().indexOf(mActionDetailContext.dataRecord());
            if (index >= 1) {
               DataRecord previousRecord = mActionDetailContext.allDataRecords().get(index - 1);
               yield !areRecordFieldsEqual(mActionDetailContext.dataRecord(), previousRecord);
            }
            yield true;
         }
         default -> executeGroovy();
      };
   }

   private boolean executeGroovy() {
      String fieldFunction = mActionDetailContext.actionDetail().getFieldFunction();

      Object translateResult = mActionDetailContext.runGroovy().apply(fieldFunction);
      // Scripts calling cmExecuteSQL are reduced to a single value before the truth test.
      if (fieldFunction.contains("cmExecuteSQL")) {
         translateResult = extractSingleValueFromSQLExecution(translateResult);
      }

      if (translateResult == null) {
         return false;
      }
      if (translateResult instanceof Boolean boolResult) {
         return boolResult;
      }

      // Other results are true only when their trimmed text is 'true' in any case: ' TRUE '
      // passes, but '1' does not.
      return translateResult.toString().trim().equalsIgnoreCase(Boolean.TRUE.toString());
   }

   @SuppressWarnings("unchecked")
   private String extractSingleValueFromSQLExecution(Object translateResult) {
      String fieldValue = null;
      // Only a list with exactly one map is unwrapped, to the map's first value in iteration
      // order; several rows become the list's bracketed text, which never equals 'true'.
      if (translateResult instanceof List<?> listResult && listResult.size() == 1 && listResult.get(0) instanceof Map<?, ?> mapResult) {
         Collection<Object> mapValues = (Collection<Object>) mapResult.values();
         if (!mapValues.isEmpty()) {
            Object rawValue = mapValues.iterator().next();
            fieldValue = rawValue != null ? rawValue.toString() : null;
         }
      } else {
         fieldValue = translateResult != null ? translateResult.toString() : null;
      }
      return fieldValue;
   }

   private boolean areRecordFieldsEqual(DataRecord pRecord, DataRecord pPreviousRecord) {
      // Only the current record's fields are checked: one missing from the previous record means
      // unequal, while fields that only the previous record has are ignored.
      for (Map.Entry<String, DataRecord.DataRecordField> recordField : pRecord.getRecordFieldMap().entrySet()) {
         DataRecord.DataRecordField matchingPreviousRecordField = pPreviousRecord.getRecordField(recordField.getKey());
         if (matchingPreviousRecordField == null) {
            return false;
         }
         if (FlexCommonUtils.areNotEqual(recordField.getValue().getStringValue(), matchingPreviousRecordField.getStringValue())) {
            return false;
         }
      }
      return true;
   }

}
