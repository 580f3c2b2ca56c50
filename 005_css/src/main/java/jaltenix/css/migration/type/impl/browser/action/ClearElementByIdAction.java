/*
 * Clears the element found by the id in pElement through the driver; the detail value and runner
 * are not used.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClearElementByIdAction extends BaseBrowserAction
  {
  @Override
  public void run(BrowserDriver pDriver,
                  ActionDetailContext pCtx,
                  String pElement,
                  String pActionDetailValue,
                  BrowserActionRunner pRunner)
    {
    // The id may be written as 'name', '#name' or 'id=name', and each is sent as 'id=name'.
    pDriver.clearElement(buildSelector(pElement, SelectorType.ID));
    }

  @Override
  public String getActionKey()
    {
    return "CLEAR_ELEMENT_BY_ID";
    }
  }
