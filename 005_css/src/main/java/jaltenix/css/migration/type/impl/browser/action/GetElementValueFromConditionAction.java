/*
 * Reads the value of the element matched by the selector built from the element with
 * SelectorType.RAW, and hands it to setVariableValue when the action detail names a variable.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class GetElementValueFromConditionAction extends BaseBrowserAction {

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    // An empty selector fails fast with a MigrationException before the driver is touched.
    if (FlexCommonUtils.isEmpty(pElement)) {
      throw new MigrationException("GET_ELEMENT_VALUE_FROM_CONDITION called with empty selector");
    }
    String value = pDriver.getElementValue(buildSelector(pElement, SelectorType.RAW));
    // The value is read even when no variable name is set, but it is stored only when one is.
    if (FlexCommonUtils.isNotEmpty(pCtx.actionDetail().getVariableName())) {
      setVariableValue(value);
    }
  }

  @Override
  public String getActionKey() {
    return "GET_ELEMENT_VALUE_FROM_CONDITION";
  }
}
