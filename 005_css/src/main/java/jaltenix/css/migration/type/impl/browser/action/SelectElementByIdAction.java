/*
 * Builds an ID-type selector from the element and moves the pointer over the matched element
 * through the driver's hoverElement; no click or selection call is made here, and the action
 * detail value is not used.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class SelectElementByIdAction extends BaseBrowserAction {

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    String selector = buildSelector(pElement, SelectorType.ID);
    pDriver.hoverElement(selector);
  }

  @Override
  public String getActionKey() {
    return "SELECT_ELEMENT_BY_ID";
  }
}
