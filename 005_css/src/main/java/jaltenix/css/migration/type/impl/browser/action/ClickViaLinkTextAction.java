/*
 * Clicks the element whose text equals a link text, taken from the detail value when present and
 * from pElement otherwise.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class ClickViaLinkTextAction extends BaseBrowserAction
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
    String linkText = FlexCommonUtils.isNotEmpty(pActionDetailValue)
                    ? pActionDetailValue
                    : pElement;

    // Both sources empty is an error, and the message carries the action detail to locate the
    // failing step.
    if (FlexCommonUtils.isEmpty(linkText))
      {
      throw new MigrationException("CLICK_VIA_LINK_TEXT resolved to empty value. ActionDetail=[" +
                                     pCtx.actionDetail() + "]");
      }

    pDriver.clickElement(buildSelector(linkText, SelectorType.TEXT));
    }

  @Override
  public String getActionKey()
    {
    return "CLICK_VIA_LINK_TEXT";
    }
  }
