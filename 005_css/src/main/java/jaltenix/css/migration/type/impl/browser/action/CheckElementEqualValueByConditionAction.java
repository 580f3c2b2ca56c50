/*
 * Checks through the driver that the element matched by a raw selector holds the expected value
 * taken from the action detail.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class CheckElementEqualValueByConditionAction extends BaseBrowserAction
  {
  private static final FlexLogger LOG = FlexLogger.getLogger(CheckElementEqualValueByConditionAction.class.getName());
  @Override
  public void run(
    BrowserDriver pDriver,
    ActionDetailContext pCtx,
    String pElement,
    String pActionDetailValue,
    BrowserActionRunner pRunner
  )
    {
    // An empty expected value is only logged at fine level, not rejected; the check still runs
    // with that value, even a null one.
    if (FlexCommonUtils.isEmpty(pActionDetailValue))
      {
      LOG.logFine("CHECK_ELEMENT_EQUAL_VALUE_BY_CONDITION", "Expected value is null");
      }
    // RAW only trims the selector, so pElement must already be in a form the driver accepts.
    pDriver.checkElementValueEquals(buildSelector(pElement, SelectorType.RAW), pActionDetailValue);
    }

  @Override
  public String getActionKey()
    {
    return "CHECK_ELEMENT_EQUAL_VALUE_BY_CONDITION";
    }
  }
