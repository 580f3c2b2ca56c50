/*
 * Extends the realm bean with what a directory realm needs to connect and search: URL, bind user
 * and password, connect and read timeouts, referral following, user and group search bases and
 * filters, and optional group mapping with its realm groups. The bind password has two readers.
 * getSystemPassword shows only whether a password is set, by returning a mask or null.
 * getSystemPasswordInternal, which the GraphQL metadata ignores, returns the real value. The
 * password field is also named as one to leave out of the string form.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.util.List;

public class LDAPRealmDataObject extends FlxRealmDataObject {
  private static final long serialVersionUID = 1L;

  /**
   * This is an Integer with no unit and no range check. Null means the value was not set, and the
   * getter is nullable.
   */
  private Integer mConnectTimeout;
  private Boolean mFollowReferrals;
  private String mGroupSearchBase;
  private String mGroupSearchFilter;
  private Boolean mIsGroupMappingEnabled;
  private Integer mReadTimeout;
  /**
   * The setter keeps the caller's list object, so later changes to that list show through this
   * bean, and changes made through this bean show in the caller's list.
   */
  private List<FlxRealmGroupDataObject> mRealmGroups;
  private String mSystemPassword;
  private String mSystemUserName;
  private String mUrl;
  private String mUserSearchBase;
  private String mUserSearchFilter;

  @Override
  protected List<String> toStringOmittedAttributes() {
    return List.of("mSystemPassword");
  }

  @GraphQueryFieldMeta(nullable = true)
  public Integer getConnectTimeout() {
    return mConnectTimeout;
  }

  public void setConnectTimeout(final Integer pConnectTimeout) {
    mConnectTimeout = pConnectTimeout;
  }

  @GraphQueryFieldMeta(nullable = true)
  public Boolean getFollowReferrals() {
    return mFollowReferrals;
  }

  public void setFollowReferrals(final Boolean pFollowReferrals) {
    mFollowReferrals = pFollowReferrals;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getGroupSearchBase() {
    return mGroupSearchBase;
  }

  public void setGroupSearchBase(final String pGroupSearchBase) {
    mGroupSearchBase = pGroupSearchBase;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getGroupSearchFilter() {
    return mGroupSearchFilter;
  }

  public void setGroupSearchFilter(final String pGroupSearchFilter) {
    mGroupSearchFilter = pGroupSearchFilter;
  }

  @GraphQueryFieldMeta(nullable = true)
  public Boolean getIsGroupMappingEnabled() {
    return mIsGroupMappingEnabled;
  }

  public void setIsGroupMappingEnabled(final Boolean pIsGroupMappingEnabled) {
    mIsGroupMappingEnabled = pIsGroupMappingEnabled;
  }

  @GraphQueryFieldMeta(nullable = true)
  public Integer getReadTimeout() {
    return mReadTimeout;
  }

  public void setReadTimeout(final Integer pReadTimeout) {
    mReadTimeout = pReadTimeout;
  }

  @GraphQueryFieldMeta(nullable = true)
  public List<FlxRealmGroupDataObject> getRealmGroups() {
    return mRealmGroups;
  }

  public void setRealmGroups(final List<FlxRealmGroupDataObject> pRealmGroups) {
    mRealmGroups = pRealmGroups;
  }

  /**
   * The password the realm binds with; shown to clients only as a mask.
   */
  @GraphQueryFieldMeta(nullable = true)
  public String getSystemPassword() {
    // An unset password gives null, not the mask. Clients can therefore tell a set password from
    // an unset one, but cannot read the value through this getter.
    return mSystemPassword == null ? null : FlexCoreSecurityServicesConstants.ENCRYPTED_DISPLAY_VALUE;
  }

  /**
   * The GraphQL field metadata skips this getter because of ignore = true. It declares
   * FlexCheckedException although the body only returns the field, so callers must still catch or
   * declare that exception.
   */
  @GraphQueryFieldMeta(ignore = true)
  public String getSystemPasswordInternal() throws FlexCheckedException {
    return mSystemPassword;
  }

  /**
   * The setter stores whatever it is given. Passing back the masked value read from
   * getSystemPassword would replace the real password with the mask constant.
   */
  public void setSystemPassword(final String pSystemPassword) {
    mSystemPassword = pSystemPassword;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getSystemUserName() {
    return mSystemUserName;
  }

  public void setSystemUserName(final String pSystemUserName) {
    mSystemUserName = pSystemUserName;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getUrl() {
    return mUrl;
  }

  public void setUrl(final String pUrl) {
    mUrl = pUrl;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getUserSearchBase() {
    return mUserSearchBase;
  }

  public void setUserSearchBase(final String pUserSearchBase) {
    mUserSearchBase = pUserSearchBase;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getUserSearchFilter() {
    return mUserSearchFilter;
  }

  public void setUserSearchFilter(final String pUserSearchFilter) {
    mUserSearchFilter = pUserSearchFilter;
  }
}
