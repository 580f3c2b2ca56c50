/*
 * Releases the Control key through the driver and ignores all inputs, ending the hold started by
 * CTRL_KEY_DOWN.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class CtrlKeyUpAction extends BaseBrowserAction
  {
  @Override
  public void run(BrowserDriver pDriver,
                  ActionDetailContext pCtx,
                  String pElement,
                  String pActionDetailValue,
                  BrowserActionRunner pRunner)
    {
    // Uses the same key name as the keyDown call in CTRL_KEY_DOWN, so the two steps act on one
    // key.
    pDriver.keyUp("Control");
    }

  @Override
  public String getActionKey()
    {
    return "CTRL_KEY_UP";
    }
  }
