/*
 * Calls the driver's waitElementNotExists with a selector built from the element using
 * SelectorType.RAW, the inverse of the exists wait; no empty-selector check or variable handling
 * happens here, and the detail value is unused.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class WaitElementNotExistByConditionAction extends BaseBrowserAction {

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    pDriver.waitElementNotExists(buildSelector(pElement, SelectorType.RAW));
  }

  @Override
  public String getActionKey() {
    return "WAIT_ELEMENT_NOT_EXIST_BY_CONDITION";
  }
}
