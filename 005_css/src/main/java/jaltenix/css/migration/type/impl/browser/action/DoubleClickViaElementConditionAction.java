/*
 * Double-clicks the element matched by the trimmed raw selector in pElement. The detail value and
 * runner are not used, and an empty pElement throws MigrationException from buildSelector.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class DoubleClickViaElementConditionAction extends BaseBrowserAction
  {
  @Override
  public void run(BrowserDriver pDriver,
                  ActionDetailContext pCtx,
                  String pElement,
                  String pActionDetailValue,
                  BrowserActionRunner pRunner)
    {
    pDriver.doubleClickElement(buildSelector(pElement, SelectorType.RAW));
    }

  @Override
  public String getActionKey()
    {
    return "DOUBLE_CLICK_VIA_ELEMENT_CONDITION";
    }
  }
