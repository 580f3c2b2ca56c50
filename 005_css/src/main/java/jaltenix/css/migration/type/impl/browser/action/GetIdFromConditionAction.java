/*
 * Reads the id attribute of the element matched by the selector built from the element with
 * SelectorType.RAW, and passes it to setVariableValue when the action detail names a variable.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class GetIdFromConditionAction extends BaseBrowserAction {

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    if (FlexCommonUtils.isEmpty(pElement)) {
      throw new MigrationException("GET_ID_FROM_CONDITION called with empty selector");
    }
    // Waits for the element to exist first, so the attribute read below runs only after this wait
    // returns; the selector is built twice from the same inputs.
    pDriver.waitElementExists(buildSelector(pElement, SelectorType.RAW));
    String id = pDriver.getElementAttribute(buildSelector(pElement, SelectorType.RAW), "id");
    if (FlexCommonUtils.isNotEmpty(pCtx.actionDetail().getVariableName())) {
      setVariableValue(id);
    }
  }

  @Override
  public String getActionKey() {
    return "GET_ID_FROM_CONDITION";
  }
}
