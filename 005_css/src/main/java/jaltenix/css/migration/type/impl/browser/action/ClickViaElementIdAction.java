/*
 * Clicks the element found by the id in pElement; the detail value and runner are not used.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaElementIdAction extends BaseBrowserAction
  {
  @Override
  public void run(BrowserDriver pDriver,
                  ActionDetailContext pCtx,
                  String pElement,
                  String pActionDetailValue,
                  BrowserActionRunner pRunner)
    {
    // 'save', '#save' and 'id=save' all reach the driver as 'id=save', and an empty id throws
    // MigrationException.
    pDriver.clickElement(buildSelector(pElement, SelectorType.ID));
    }

  @Override
  public String getActionKey()
    {
    return "CLICK_VIA_ELEMENT_ID";
    }
  }
