/*
 * Builds the CSS text for an HTML header from the output configuration. It starts from a base
 * constant, then reflectively calls each public parameterless getter on the configuration whose
 * return type is an ElementStyle, and appends one class rule per style. Styles are processed in
 * descending key order, and styles with a null key are skipped. Each appended style is also
 * recorded by key in a map that callers read through getProcessedStyles after generate has run.
 */
package jaltenix.css.report.output.document.html;

import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.style.ElementStyle;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTMLStyleSheetGenerator {

  private static final FlexLogger LOG = FlexLogger.getLogger(HTMLStyleSheetGenerator.class.getName());

  /**
   * Filled only by generate; for a repeated key the style processed later replaces the earlier
   * one.
   */
  private final Map<String, ElementStyle> mProcessStyles = new HashMap<>();
  private final OutputConfiguration mOutputConfiguration;

  public HTMLStyleSheetGenerator(OutputConfiguration pConfiguration) {
    mOutputConfiguration = pConfiguration;
  }

  public String generate() {
    String methodName = "generate";
    LOG.logFinestEntering(methodName);
    StringBuilder style = new StringBuilder(HTMLConstants.HTML_STYLE_BASE);
    if (mOutputConfiguration != null) {
      for (ElementStyle elemStyle : getStyles()) {
        if (elemStyle.getKey() == null) {
          continue;
        }
        // A duplicate key is only logged: its rule is still appended, so the output then holds two
        // rules for the same class.
        if (mProcessStyles.containsKey(elemStyle.getKey())) {
          LOG.logWarning(methodName, "Duplicate text style key {0} while building HTML header style tag",
              new Object[] { elemStyle.getKey() });
        }
        style.append(getStyleClass(elemStyle));
        mProcessStyles.put(elemStyle.getKey(), elemStyle);
      }
    }
    else {
      LOG.logWarning(methodName, "No Output Configuration found for stylesheet");
    }
    String styleString = style.toString();
    LOG.logFinestExiting(methodName, styleString);
    return styleString;
  }

  // Collects the styles exposed by the configuration's parameterless getters, sorted by key in reverse order
  private List<? extends ElementStyle> getStyles() {
    // getMethods returns only public methods, inherited ones included, so a style exposed by a
    // superclass getter is picked up as well.
    return Arrays.stream(mOutputConfiguration.getClass().getMethods())
        .filter(m -> ElementStyle.class.isAssignableFrom(m.getReturnType())
            && m.getParameterCount() == 0)
        .map(m -> {
          try {
            m.setAccessible(true);
            return (ElementStyle)m.invoke(mOutputConfiguration);
          }
          catch (IllegalAccessException | InvocationTargetException pE) {
            // Wrapped unchecked because a lambda passed to map cannot throw the checked reflection
            // exceptions.
            throw new RuntimeException(pE);
          }
        })
        .sorted(Comparator.comparing(ElementStyle::getKey, Comparator.nullsFirst(Comparator.<String>naturalOrder())).reversed())
        .toList();
  }

  public Map<String,ElementStyle> getProcessedStyles() {
    return mProcessStyles;
  }

  private String getStyleClass(ElementStyle pStyle) {
    // For key "title" the rule is ".title", a newline, "{", the indented declarations from
    // HTMLStyle, and a closing "}" on its own line.
    String classStyle = ".%s\n{\n  %s\n}\n";
    return classStyle.formatted(pStyle.getKey(), new HTMLStyle(pStyle).getStyle());
  }
}
