/*
 * Extends the realm bean with the same group mapping flag and realm group list as
 * LDAPRealmDataObject, plus a group attribute name in place of the LDAP search settings. All three
 * getters are nullable, and nothing checks that the name is set when mapping is on.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;

import java.util.List;

public class SSORealmDataObject extends FlxRealmDataObject {
  private static final long serialVersionUID = 1L;

  private String mGroupAttributeName;
  private Boolean mIsGroupMappingEnabled;
  /**
   * As in LDAPRealmDataObject, the setter keeps the caller's list object rather than its own list.
   */
  private List<FlxRealmGroupDataObject> mRealmGroups;

  @GraphQueryFieldMeta(nullable = true)
  public String getGroupAttributeName() {
    return mGroupAttributeName;
  }

  public void setGroupAttributeName(final String pGroupAttributeName) {
    mGroupAttributeName = pGroupAttributeName;
  }

  @GraphQueryFieldMeta(nullable = true)
  public Boolean getIsGroupMappingEnabled() {
    return mIsGroupMappingEnabled;
  }

  public void setIsGroupMappingEnabled(final Boolean pIsGroupMappingEnabled) {
    mIsGroupMappingEnabled = pIsGroupMappingEnabled;
  }

  @GraphQueryFieldMeta(nullable = true)
  public List<FlxRealmGroupDataObject> getRealmGroups() {
    return mRealmGroups;
  }

  public void setRealmGroups(final List<FlxRealmGroupDataObject> pRealmGroups) {
    mRealmGroups = pRealmGroups;
  }
}
