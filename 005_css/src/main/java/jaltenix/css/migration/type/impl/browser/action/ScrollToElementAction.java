/*
 * Scrolls the page to the element matched by the selector built with SelectorType.RAW; it reads
 * neither the action detail value nor the runner, and does no empty-selector check of its own
 * before building the selector.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ScrollToElementAction extends BaseBrowserAction {

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    pDriver.scrollToElement(buildSelector(pElement, SelectorType.RAW));
  }

  @Override
  public String getActionKey() {
    return "SCROLL_TO_TARGET_ELEMENT";
  }
}
