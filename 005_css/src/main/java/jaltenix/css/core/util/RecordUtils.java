/*
 * Turns a nested key-value map, like the node maps XMLStreamer produces, into a DataRecord tree
 * that follows the tree of steps.
 */
package jaltenix.css.core.util;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RecordUtils {

  public static DataRecord toDataRecordFromXMLRecord(final Map<String, Object> pData, final BaseModuleStep pStep) {
    DataRecord record = new DataRecord(pStep);
    // A list value becomes child records under the sub-step whose code equals the key, with each
    // element cast to a map. Keys with no matching step are dropped, and scalar values must be
    // Serializable.
    pData.forEach((key, value) -> {
      if (value instanceof List<?> listValue) {
        SubBaseModuleStep childStep = getChildStepForFieldKey(key, pStep);
        if (childStep == null) {
          return;
        }
        record.addChildRecords(
            childStep,
            listValue.stream()
                .map(c -> RecordUtils.toDataRecordFromXMLRecord((Map<String, Object>) c, childStep))
                .toList());
      } else {
        record.addRecordField(key, (Serializable) value);
      }
    });
    return record;
  }

  private static SubBaseModuleStep getChildStepForFieldKey(final String pFieldKey, final BaseModuleStep pStep) {
    // A step with recursive parameters returns itself when the key equals its own code, so nested
    // entries with that code are parsed with the same step.
    if (pStep instanceof SubBaseModuleStep subStep) {
      if (FlexCommonUtils.isNotEmpty(subStep.getRecursiveParameters()) && pStep.getCode().equals(pFieldKey)) {
        return subStep;
      }
    }
    return (SubBaseModuleStep) pStep.getSubSteps()
        .stream()
        .filter(ss -> ss.getCode().equals(pFieldKey))
        .findFirst()
        .orElse(null);
  }

}
