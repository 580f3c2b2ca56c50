/*
 * Searches a module step and its sub-steps recursively, either to find where a field code occurs
 * or to check whether any step has recursive parameters.
 */
package jaltenix.css.core.util;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class MetadataUtils {

  /**
   * Searches depth-first and keys the map by step code, so if root A and sub-step B both hold the
   * field, the result has entries for A and B. A sub-step whose code is already present overwrites
   * that entry.
   */
  public static Map<String, ModuleStepField> findStepField(final BaseModuleStep pBaseModuleStep, final String pFieldCode) {
    Map<String, ModuleStepField> results = new HashMap<>();
    ModuleStepField field = (ModuleStepField) pBaseModuleStep.getFieldMap().get(pFieldCode);
    if (field != null) {
      results.put(pBaseModuleStep.getCode(), field);
    }
    if (FlexCommonUtils.isNotEmpty(pBaseModuleStep.getSubSteps())) {
      pBaseModuleStep.getSubSteps().forEach(subStep -> results.putAll(findStepField(subStep, pFieldCode)));
    }
    return results;
  }

  @Nullable
  public static ModuleStepField findStepField(final BaseModuleStep pBaseModuleStep, final String pStepCode, final String pFieldCode) {
    Map<String, ModuleStepField> results = findStepField(pBaseModuleStep, pFieldCode);
    return results.get(pStepCode);
  }

  public static boolean hasRecursiveStep(final BaseModuleStep pStep) {
    if (pStep instanceof SubBaseModuleStep && FlexCommonUtils.isNotEmpty(((SubBaseModuleStep) pStep).getRecursiveParameters())) {
      return true;
    }
    if (FlexCommonUtils.isNotEmpty(pStep.getSubSteps())) {
      return pStep.getSubSteps().stream().anyMatch(MetadataUtils::hasRecursiveStep);
    }
    return false;
  }
}
