/*
 * Calls the driver's scrollToTop with the selector built from the element using SelectorType.RAW;
 * the action detail value, context and runner are not read, and the key it answers to is
 * SCROLL_TO_TOP.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ScrollToTopAction extends BaseBrowserAction {

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    pDriver.scrollToTop(buildSelector(pElement, SelectorType.RAW));
  }

  @Override
  public String getActionKey() {
    return "SCROLL_TO_TOP";
  }
}
