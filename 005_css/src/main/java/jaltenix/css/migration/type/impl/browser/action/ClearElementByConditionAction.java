/*
 * Clears the element matched by the trimmed raw selector in pElement through the driver; the
 * detail value and runner are not used.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClearElementByConditionAction extends BaseBrowserAction
  {
  @Override
  public void run(
    BrowserDriver pDriver,
    ActionDetailContext pCtx,
    String pElement,
    String pActionDetailValue,
    BrowserActionRunner pRunner
  )
    {
    // An empty pElement throws MigrationException from buildSelector before anything is cleared.
    pDriver.clearElement(buildSelector(pElement, SelectorType.RAW));
    }

  @Override
  public String getActionKey()
    {
    return "CLEAR_ELEMENT_BY_CONDITION";
    }
  }
