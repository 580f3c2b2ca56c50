/*
 * Asserts through the driver that an element with the id in pElement exists; the detail value and
 * runner are not used.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class CheckElementExistByIdAction extends BaseBrowserAction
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
    // '#panel' and 'panel' both reach the driver as 'id=panel', and an empty id throws
    // MigrationException first.
    pDriver.checkElementExists(buildSelector(pElement, SelectorType.ID));
    }

  @Override
  public String getActionKey()
    {
    return "CHECK_ELEMENT_EXIST_BY_ID";
    }
  }
