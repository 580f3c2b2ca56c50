/*
 * Checks through the driver that the element with the given id holds the expected value from the
 * action detail.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class CheckElementEqualValueByIdAction extends BaseBrowserAction
  {
  private static final FlexLogger LOG = FlexLogger.getLogger(CheckElementEqualValueByIdAction.class.getName());

  @Override
  public void run(BrowserDriver pDriver,
                  ActionDetailContext pCtx,
                  String pElement,
                  String pActionDetailValue,
                  BrowserActionRunner pRunner)
    {
    // An empty expected value is logged but not rejected, and it is still passed on to the driver
    // check below.
    if (FlexCommonUtils.isEmpty(pActionDetailValue))
      {
      LOG.logFine("CHECK_ELEMENT_EQUAL_VALUE_BY_ID", "Expected value is null");
      }
    // The ID form accepts 'name', '#name' or 'id=name', and all three are sent as 'id=name'.
    pDriver.checkElementValueEquals(buildSelector(pElement, SelectorType.ID), pActionDetailValue);
    }

  @Override
  public String getActionKey()
    {
    return "CHECK_ELEMENT_EQUAL_VALUE_BY_ID";
    }
  }
