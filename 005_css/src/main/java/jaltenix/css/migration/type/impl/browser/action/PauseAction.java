/*
 * Pauses the browser run for a whole number of seconds taken from the action detail value,
 * converting it to milliseconds for the driver's waitForTimeout.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class PauseAction extends BaseBrowserAction {

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    // Stays 0 when the value is empty, which gives a zero-length wait.
    int seconds = 0;
    try {
      if (FlexCommonUtils.isNotEmpty(pActionDetailValue)) {
        // Surrounding spaces are trimmed, so " 5 " becomes 5 and waits 5000 ms; "1.5" or "five"
        // throw NumberFormatException, which is rethrown as a MigrationException carrying the raw
        // value.
        seconds = Integer.parseInt(pActionDetailValue.trim());
      }
    } catch (NumberFormatException ex) {
      throw new MigrationException("Invalid PAUSE value: [" + pActionDetailValue + "]. Expected integer seconds.", ex);
    }
    int millis = seconds * 1000;
    pDriver.waitForTimeout(millis);
  }

  @Override
  public String getActionKey() {
    return "PAUSE";
  }
}
