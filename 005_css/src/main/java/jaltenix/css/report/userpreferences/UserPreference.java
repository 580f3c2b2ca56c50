/*
 * Adds a system-preference flag to the inherited property definition, read and written through a
 * plain getter and setter pair.
 */
package jaltenix.css.report.userpreferences;

import jaltenix.css.core.metadata.pojo.BasePropertyDefinition;

import java.io.Serial;

public class UserPreference extends BasePropertyDefinition
{
  @Serial private static final long serialVersionUID = -5071591274793126747L;

  private boolean mSystemPreference;

  public boolean isSystemPreference()
  {
    return mSystemPreference;
  }

  public void setSystemPreference(boolean pSystemPreference)
  {
    mSystemPreference = pSystemPreference;
  }
}
