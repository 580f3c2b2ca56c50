/*
 * Delegates to the inherited sendKeysToElement with the raw element, SelectorType.RAW and its own
 * key as the label, so the base class does the work; the action detail value and context are not
 * passed on.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class SendKeysElementByConditionAction extends BaseBrowserAction {

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    sendKeysToElement(pDriver, pElement, SelectorType.RAW, "SEND_KEYS_ELEMENT_BY_CONDITION");
  }

  @Override
  public String getActionKey() {
    return "SEND_KEYS_ELEMENT_BY_CONDITION";
  }
}
