/*
 * Presses and holds the Control key through the driver and ignores all inputs; CTRL_KEY_UP
 * releases it, so steps run between the two happen with Control down.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class CtrlKeyDownAction extends BaseBrowserAction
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
    pDriver.keyDown("Control");
    }

  @Override
  public String getActionKey()
    {
    return "CTRL_KEY_DOWN";
    }
  }
