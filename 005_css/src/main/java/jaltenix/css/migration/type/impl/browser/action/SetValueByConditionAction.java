/*
 * Resolves a value and a selector through the runner and writes the value into the matched
 * element, or clears the element instead when the resolved value is empty.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.migration.type.impl.browser.ResolvedValue;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class SetValueByConditionAction extends BaseBrowserAction {

  private static final FlexLogger LOG = FlexLogger.getLogger(SetValueByConditionAction.class.getName());

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    // The selector used below comes from the runner's result, not straight from pElement.
    ResolvedValue result = pRunner.resolveValueAndSelector(pActionDetailValue, pElement);
    String value = result.value();
    String selector = result.selector();

    if (FlexCommonUtils.isEmpty(value)) {
      LOG.logFinest("SetValueByConditionAction",
          "Resolved value empty - clearing element [{0}]", new Object[]{selector});
      pDriver.clearElement(selector);
      return;
    }
    // A null sendAsKeystrokes flag counts as false through Boolean.TRUE.equals, so only an
    // explicit true asks the driver to type the value.
    pDriver.setElementValue(selector, value, Boolean.TRUE.equals(pCtx.actionDetail().getSendAsKeystrokes()));
  }

  @Override
  public String getActionKey() {
    return "SET_VALUE_BY_CONDITION";
  }
}
