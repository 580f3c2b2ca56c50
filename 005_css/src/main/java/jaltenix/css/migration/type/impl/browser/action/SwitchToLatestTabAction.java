/*
 * Tells the driver to switch to its latest tab; the element, action detail value, context and
 * runner are all ignored, so this action depends only on the driver's own tab state.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class SwitchToLatestTabAction extends BaseBrowserAction {

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    pDriver.switchToLatestTab();
  }

  @Override
  public String getActionKey() {
    return "SWITCH_TO_LATEST_TAB";
  }
}
