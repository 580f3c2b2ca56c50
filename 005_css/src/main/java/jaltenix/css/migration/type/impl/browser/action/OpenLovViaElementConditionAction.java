/*
 * Asks the driver to open its LOV window from the element matched by the selector built with
 * SelectorType.RAW; unlike the get actions, it does no empty-selector check of its own, so an
 * empty element goes straight to buildSelector.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class OpenLovViaElementConditionAction extends BaseBrowserAction {

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    pDriver.openLovWindow(buildSelector(pElement, SelectorType.RAW));
  }

  @Override
  public String getActionKey() {
    return "OPEN_LOV_VIA_ELEMENT_CONDITION";
  }
}
