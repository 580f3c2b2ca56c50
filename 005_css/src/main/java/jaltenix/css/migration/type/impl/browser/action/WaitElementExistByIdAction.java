/*
 * Performs the same wait as the condition variant, but the selector is built with SelectorType.ID,
 * so the element text goes to buildSelector with the ID type; the detail value, context and runner
 * are not read.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class WaitElementExistByIdAction extends BaseBrowserAction {

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    pDriver.waitElementExists(buildSelector(pElement, SelectorType.ID));
  }

  @Override
  public String getActionKey() {
    return "WAIT_ELEMENT_EXIST_BY_ID";
  }
}
