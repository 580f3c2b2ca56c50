/*
 * Base type for named browser steps. Each subclass returns a fixed key from getActionKey and
 * implements run, which usually turns its element or detail string into a selector through
 * buildSelector and then calls one BrowserDriver method. buildSelector rewrites a string according
 * to its SelectorType, and sendKeysToElement parses a selector|KEY pair for subclasses. Actions
 * that read something from the page store it with setVariableValue, and callers then read it
 * through getVariableValue and isVariableValueSet.
 */
package jaltenix.css.migration.type.impl.browser;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public abstract class BaseBrowserAction
  {
  private static final FlexLogger LOG = FlexLogger.getLogger(BaseBrowserAction.class.getName());
  private String mVariableValue;
  /**
   * Lets callers tell a stored null apart from nothing stored; only setVariableValue changes it,
   * and only to true.
   */
  private boolean mVariableValueSet;

  public abstract void run(BrowserDriver pDriver,
                           ActionDetailContext pCtx,
                           String pElement,
                           String pActionDetailValue,
                           BrowserActionRunner pRunner);
  public abstract String getActionKey();

  protected void setVariableValue(String pValue)
    {
    mVariableValueSet = true;
    mVariableValue = pValue;
    }

  public String getVariableValue()
    {
    return mVariableValue;
    }

  public boolean isVariableValueSet()
    {
    return mVariableValueSet;
    }

  /**
   * Throws MigrationException when FlexCommonUtils.isEmpty reports the value empty; otherwise
   * trims it, and RAW returns the trimmed text unchanged.
   */
  public static String buildSelector(String pValue, SelectorType pType)
    {
    if (FlexCommonUtils.isEmpty(pValue))
      {
      throw new MigrationException("Selector value is null/blank for type: " + pType);
      }

    String trimmed = pValue.trim();

    return switch (pType)
      {
      case RAW ->
        trimmed;

      // '#login' becomes 'id=login', 'id=login' is kept, and a bare 'login' also becomes
      // 'id=login', so all three forms reach the driver alike.
      case ID ->
        {
        if (trimmed.startsWith("id=") || trimmed.startsWith("#"))
          {
          yield trimmed.startsWith("#") ? "id=" + trimmed.substring(1)
                                        : trimmed;
          }

        yield "id=" + trimmed;
        }

      case TEXT ->
        {
        // Quote the text as an XPath literal; concat() is needed when it holds both quote kinds
        String quoted = !trimmed.contains("'") ? "'" + trimmed + "'"
                      : !trimmed.contains("\"") ? "\"" + trimmed + "\""
                      : "concat('" + trimmed.replace("'", "',\"'\",'") + "')";
        String resolvedToXpath = "//*[text()=" + quoted + "]";
        LOG.logFine("buildSelector",
                "TEXT selector parsed. Input=[{0}], Resolved=[{1}]",
                new Object[]{trimmed, resolvedToXpath});
        yield resolvedToXpath;
        }
      };
    }

  /**
   * Expects pElement as selector|KEY, e.g. '#search|ENTER', split at the first pipe only, so any
   * later pipes stay in the key and fail the lookup.
   */
  protected final void sendKeysToElement(BrowserDriver pDriver, String pElement, SelectorType pType, String pFunctionNameForLogs)
    {
    if (FlexCommonUtils.isEmpty(pElement))
      {
      throw new MigrationException(String.format("%s called but with empty selector", pFunctionNameForLogs));
      }

    String[] parts = pElement.split("\\|", 2);

    if (parts.length != 2)
      {
      throw new MigrationException(String.format("%s requires selector|attribute. Value=[" + pElement + "]", pFunctionNameForLogs));
      }

    String element = parts[0].trim();
    String key = parts[1].trim();
    // Key names are matched exactly after trimming and are case-sensitive, so 'enter' is rejected;
    // each maps to the key name passed to the driver.
    String keyToPress = switch (key)
      {
      case "ENTER", "RETURN" -> "Enter";
      case "DELETE" -> "Delete";
      case "ARROW_UP" -> "ArrowUp";
      case "ARROW_DOWN" -> "ArrowDown";
      case "ARROW_LEFT" -> "ArrowLeft";
      case "ARROW_RIGHT" -> "ArrowRight";
      case "BACKSPACE" -> "Backspace";
      case "TAB" -> "Tab";
      case "PAGE_UP" -> "PageUp";
      case "PAGE_DOWN" -> "PageDown";
      case "HOME" -> "Home";
      case "END" -> "End";
      default -> throw new MigrationException(String.format("%s key [%s] is not currently supported", pFunctionNameForLogs, key));
      };

    // The selector half uses the caller's type, so '#search' becomes 'id=search' under ID.
    pDriver.sendKeysToElement(buildSelector(element, pType), keyToPress);
    }
  }
