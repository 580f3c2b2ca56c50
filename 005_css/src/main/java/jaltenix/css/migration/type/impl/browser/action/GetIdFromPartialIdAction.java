/*
 * Reads the id attribute of an element found by a RAW selector with an optional tag part, and
 * stores it through setVariableValue when a variable name is configured.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class GetIdFromPartialIdAction extends BaseBrowserAction {

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx,
      String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    if (FlexCommonUtils.isEmpty(pElement)) {
      throw new MigrationException("GET_ID_FROM_PARTIAL_ID called with empty selector");
    }
    String tag = null;

    // Element is given as "selector" or "selector|tag"
    String[] parts = pElement.split("\\|", 2);
    String selector = parts[0].trim();
    if (parts.length == 2) {
      tag = parts[1].trim();
    }

    String fullSelector = buildSelector(selector, SelectorType.RAW);
    // A blank tag, as from "sel|", is skipped, so the built selector is used unchanged; otherwise
    // the tag is appended after a single space.
    if (FlexCommonUtils.isNotEmpty(tag)) {
      fullSelector += " " + tag;
    }

    String value = pDriver.getElementAttribute(fullSelector, "id");
    if (FlexCommonUtils.isNotEmpty(pCtx.actionDetail().getVariableName())) {
      setVariableValue(value);
    }
  }

  @Override
  public String getActionKey() {
    return "GET_ID_FROM_PARTIAL_ID";
  }
}
