/*
 * Clicks the element matched by the trimmed raw selector in pElement; the detail value and runner
 * are not used.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaElementConditionAction extends BaseBrowserAction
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
    // An empty pElement throws MigrationException from buildSelector before the click is
    // attempted.
    pDriver.clickElement(buildSelector(pElement, SelectorType.RAW));
    }

  @Override
  public String getActionKey()
    {
    return "CLICK_VIA_ELEMENT_CONDITION";
    }
  }
