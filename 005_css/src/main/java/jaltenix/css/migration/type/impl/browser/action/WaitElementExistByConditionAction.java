/*
 * Waits, through the driver's waitElementExists, for an element matching the selector built from
 * the element with SelectorType.RAW; the action detail value is not read, so this action passes no
 * wait length of its own.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class WaitElementExistByConditionAction extends BaseBrowserAction {

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    pDriver.waitElementExists(buildSelector(pElement, SelectorType.RAW));
  }

  @Override
  public String getActionKey() {
    return "WAIT_ELEMENT_EXIST_BY_CONDITION";
  }
}
