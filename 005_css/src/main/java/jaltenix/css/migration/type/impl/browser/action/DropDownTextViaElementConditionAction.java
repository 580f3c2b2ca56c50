/*
 * Selects a dropdown option by its visible text, in the element matched by a raw selector.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class DropDownTextViaElementConditionAction extends BaseBrowserAction
  {
  @Override
  public void run(BrowserDriver pDriver,
                  ActionDetailContext pCtx,
                  String pElement,
                  String pActionDetailValue,
                  BrowserActionRunner pRunner)
    {
    // The option text comes from the runner's resolution of the action context, not from
    // pActionDetailValue, unlike the id-based text variant.
    String value = pRunner.resolveActionValue(pCtx);
    pDriver.selectDropdownByText(buildSelector(pElement, SelectorType.RAW), value);
    }

  @Override
  public String getActionKey()
    {
    return "DROP_DOWN_TEXT_VIA_ELEMENT_CONDITION";
    }
  }
