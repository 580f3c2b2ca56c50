/*
 * Immutable selector and value pair, returned by BrowserActionRunner.resolveValueAndSelector.
 */
package jaltenix.css.migration.type.impl.browser;

public record ResolvedValue(String selector, String value)
  {
  }
