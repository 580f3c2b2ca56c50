/*
 * Selects a dropdown option by visible text, in the element found by id, using the action detail
 * value as given.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class DropDownTextViaElementIdAction extends BaseBrowserAction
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
    // The option text is pActionDetailValue directly, with no resolution through the runner and no
    // empty check here.
    pDriver.selectDropdownByText(buildSelector(pElement, SelectorType.ID), pActionDetailValue);
    }

  @Override
  public String getActionKey()
    {
    return "DROP_DOWN_TEXT_VIA_ELEMENT_ID";
    }
  }
