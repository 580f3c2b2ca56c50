/*
 * Callback handed to each action's run, so an action can ask its caller to resolve its input value
 * or a selector and value pair.
 */
package jaltenix.css.migration.type.impl.browser;

import jaltenix.css.migration.type.ActionDetailContext;

public interface BrowserActionRunner
  {
  String resolveActionValue(ActionDetailContext pCtx);
  ResolvedValue resolveValueAndSelector(String pElementValue, String pSelectValue);
  }
