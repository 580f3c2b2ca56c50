/*
 * Asserts through the driver that an element matches the trimmed raw selector in pElement; the
 * detail value and runner are not used.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class CheckElementExistByConditionAction extends BaseBrowserAction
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
    // An empty pElement makes buildSelector throw MigrationException before the driver is called.
    pDriver.checkElementExists(buildSelector(pElement, SelectorType.RAW));
    }

  @Override
  public String getActionKey()
    {
    return "CHECK_ELEMENT_EXIST_BY_CONDITION";
    }
  }
