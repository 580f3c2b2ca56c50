/*
 * Wraps a Groovy Binding so that every variable passes through MigrationGroovyUtils date
 * formatting before scripts see it, both the variables given at construction and those set later,
 * and setting FIELD1 also copies its formatted value to FIELD and DT_DATE.
 */
package jaltenix.css.migration.groovy;

import groovy.lang.Binding;

import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

public class MigrationGroovyBinding extends Binding
{
  public static final DateTimeFormatter DEFAULT_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS");
  private static final List<String> FIELD1_ALIASES = List.of("FIELD", "DT_DATE");

  MigrationGroovyBinding(Map<String, Object> pBaseVars)
  {
    super(formatValuesForGroovy(pBaseVars));
  }

  /**
   * Rewrites each value in place with entry.setValue, so the caller's map is changed and must be
   * mutable; a null map is returned untouched.
   */
  private static Map<String, Object> formatValuesForGroovy(Map<String, Object> pBaseVars)
  {
    if (pBaseVars != null)
    {
      for (Map.Entry<String, Object> entry : pBaseVars.entrySet())
      {
        entry.setValue(MigrationGroovyUtils.formatJavaValueForGroovy(entry.getValue()));
      }
    }

    return pBaseVars;
  }

  @Override
  public void setVariable(String name, Object value)
  {
    Object formattedValue = MigrationGroovyUtils.formatJavaValueForGroovy(value);
    super.setVariable(name, formattedValue);
    if ("FIELD1".equals(name))
    {
      // The aliases go through super.setVariable, so they do not re-enter this override.
      FIELD1_ALIASES.forEach(alias -> super.setVariable(alias, formattedValue));
    }
  }
}
