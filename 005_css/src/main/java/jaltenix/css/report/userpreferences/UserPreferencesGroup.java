/*
 * Holds one node of a preference hierarchy: its text, a parent link, child groups as both string
 * codes and group objects, display conditions and the preferences it owns. It is a plain
 * serializable bean where each setter stores the reference it is given, and every list field stays
 * null until set.
 */
package jaltenix.css.report.userpreferences;

import jaltenix.css.core.metadata.pojo.CSSTargetCondition;

import java.io.Serial;
import java.io.Serializable;
import java.util.List;

public class UserPreferencesGroup implements Serializable
{
  @Serial
  private static final long serialVersionUID = 5363898509449762944L;

  private String mCode;
  private String mName;
  private String mDescription;
  /**
   * Back-link to the enclosing group; nothing here keeps it in step with the parent's
   * mSubGroupObjects list.
   */
  private UserPreferencesGroup mParent;
  /**
   * Child groups as strings; the iterator in this document descends through mSubGroupObjects only,
   * so codes never turned into objects are not visited.
   */
  private List<String> mSubGroups;
  private List<UserPreferencesGroup> mSubGroupObjects;
  /**
   * Kept for whoever shows the group; no code in this class evaluates these conditions.
   */
  private List<CSSTargetCondition> mDisableWhen;
  private List<CSSTargetCondition> mHideWhen;
  private List<UserPreference> mPreferences;

  private boolean tab;

  public String getCode()
  {
    return mCode;
  }

  public void setCode(String pCode)
  {
    mCode = pCode;
  }

  public String getName()
  {
    return mName;
  }

  public void setName(String pName)
  {
    mName = pName;
  }

  public String getDescription()
  {
    return mDescription;
  }

  public void setDescription(String pDescription)
  {
    mDescription = pDescription;
  }

  public UserPreferencesGroup getParent()
  {
    return mParent;
  }

  public void setParent(UserPreferencesGroup pParent)
  {
    mParent = pParent;
  }

  public List<String> getSubGroups()
  {
    return mSubGroups;
  }

  public void setSubGroups(List<String> pSubGroups)
  {
    mSubGroups = pSubGroups;
  }

  public List<UserPreferencesGroup> getSubGroupObjects()
  {
    return mSubGroupObjects;
  }

  public void setSubGroupObjects(List<UserPreferencesGroup> pSubGroupObjects)
  {
    mSubGroupObjects = pSubGroupObjects;
  }

  public List<CSSTargetCondition> getDisableWhen()
  {
    return mDisableWhen;
  }

  public void setDisableWhen(List<CSSTargetCondition> pDisableWhen)
  {
    mDisableWhen = pDisableWhen;
  }

  public List<CSSTargetCondition> getHideWhen()
  {
    return mHideWhen;
  }

  public void setHideWhen(List<CSSTargetCondition> pHideWhen)
  {
    mHideWhen = pHideWhen;
  }

  public List<UserPreference> getPreferences()
  {
    return mPreferences;
  }

  public void setPreferences(List<UserPreference> pPreferences)
  {
    mPreferences = pPreferences;
  }

  public boolean isTab()
  {
    return tab;
  }

  public void setTab(boolean pTab)
  {
    tab = pTab;
  }
}
