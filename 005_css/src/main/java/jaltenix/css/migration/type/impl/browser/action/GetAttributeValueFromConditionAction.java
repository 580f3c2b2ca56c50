/*
 * Reads one attribute from the element matched by a raw selector. When the step names a variable,
 * it keeps the result on this action for the caller to pick up through getVariableValue.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class GetAttributeValueFromConditionAction extends BaseBrowserAction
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
    if (FlexCommonUtils.isEmpty(pElement))
      {
      throw new MigrationException("GET_ATTRIBUTE_VALUE_FROM_CONDITION called with empty selector");
      }

    // Example: "//input[@name='q'] | value" splits at the first pipe into selector
    // //input[@name='q'] and attribute value, both trimmed; a pipe inside the selector itself
    // would split it at the wrong place.
    String[] parts = pElement.split("\\|", 2);

    // Input with no pipe yields a single part and throws.
    if (parts.length != 2)
      {
      throw new MigrationException("GET_ATTRIBUTE_VALUE_FROM_CONDITION requires selector|attribute. Value=[" + pElement + "]");
      }

    String selector = parts[0].trim();
    String attribute = parts[1].trim();
    String value = pDriver.getElementAttribute(buildSelector(selector, SelectorType.RAW), attribute);

    // Without a variable name the value read is discarded, and the stored variable state stays as
    // it was.
    if (FlexCommonUtils.isNotEmpty(pCtx.actionDetail().getVariableName()))
      {
      setVariableValue(value);
      }
    }

  @Override
  public String getActionKey()
    {
    return "GET_ATTRIBUTE_VALUE_FROM_CONDITION";
    }
  }
