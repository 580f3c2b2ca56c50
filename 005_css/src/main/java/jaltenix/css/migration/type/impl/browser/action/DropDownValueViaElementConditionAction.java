/*
 * Selects a dropdown option by option value, in the element matched by the trimmed raw selector in
 * pElement.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class DropDownValueViaElementConditionAction extends BaseBrowserAction
  {
  @Override
  public void run(BrowserDriver pDriver,
                  ActionDetailContext pCtx,
                  String pElement,
                  String pActionDetailValue,
                  BrowserActionRunner pRunner)
    {
    // pActionDetailValue goes to the driver as is, with no empty check and no resolution through
    // the runner.
    pDriver.selectDropdownByValue(buildSelector(pElement, SelectorType.RAW), pActionDetailValue);
    }

  @Override
  public String getActionKey()
    {
    return "DROP_DOWN_VALUE_VIA_ELEMENT_CONDITION";
    }
  }
