/*
 * Carries one user account, covering profile fields, password timestamps, failed-login counters,
 * audit columns and group and attribute lists, and derives a few answers from them. isLocked
 * builds a UserAccountStatus from the failed-attempt count and the last failure time on its first
 * call and keeps it. isPasswordExpired compares the expiry timestamp with the current time, except
 * for users explicitly marked as not local. isMemberOf searches the direct groups first, then the
 * external groups. getCreatedByUser and getUpdatedByUser turn the audit user names into full user
 * objects through the GraphQL data loader registered as "usersByName".
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphInputFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import graphql.schema.DataFetchingEnvironment;

import io.swagger.v3.oas.annotations.media.Schema;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import org.dataloader.DataLoader;

public class FlxUserDataObject extends FlexDataObject {
  private static final long serialVersionUID = 8417529768969217672L;

  /**
   * Holds the field name handed back by toStringOmittedAttributes. The entry is the literal field
   * name, so it has to change along with mPassword if that field is renamed.
   */
  private static final List<String> OMITTED = List.of("mPassword");

  private Long mUserId;
  private String mEmail;
  private String mFirstName;
  private Boolean mIsActive;
  private Timestamp mLastLoginOn;
  private String mLastName;
  private Boolean mLocalUser;
  private String mPassword;
  private Timestamp mPasswordUpdatedOn;
  private Timestamp mPasswordExpiresOn;
  private String mUserName;
  private Integer mLoginFailedAttempts;
  private Timestamp mLastLoginFailedOn;
  private Timestamp mCreatedOn;
  private String mCreatedBy;
  private Timestamp mUpdatedOn;
  private String mUpdatedBy;
  private Integer mVersionNumber;
  private List<FlxUserGroupDataObject> mUserGroups;
  private List<FlxUserAttributeDataObject> mUserAttributes;
  private List<FlxUserExtGroupDataObject> mExtUserGroups;
  /**
   * Created lazily by isLocked from the values held at that moment. No setter resets it, so later
   * calls to setLoginFailedAttempts or setLastLoginFailedOn do not change what isLocked returns.
   */
  private UserAccountStatus mUserAccountStatus;
  /**
   * A primitive, unlike the Boolean fields above, so it reads false until set and can never be
   * null.
   */
  private boolean mTwoFactorAuthEnabled;
  
  @Override
  protected List<String> toStringOmittedAttributes() {
      return OMITTED;
  }
  
  public Long getUserId() {
    return mUserId;
  }
  
  public void setUserId(final Long pUserId) {
    mUserId = pUserId;
  }
  
  public String getEmail() {
    return mEmail;
  }
  
  public void setEmail(final String pEmail) {
    mEmail = pEmail;
  }
  
  public String getFirstName() {
    return mFirstName;
  }
  
  public void setFirstName(final String pFirstName) {
    mFirstName = pFirstName;
  }
    
  public Boolean getIsActive() {
    return mIsActive;
  }
  
  public void setIsActive(final Boolean pIsActive) {
    mIsActive = pIsActive;
  }
  
  @GraphQueryFieldMeta(nullable = true)
  @Schema(accessMode = Schema.AccessMode.READ_ONLY)
  public Timestamp getLastLoginOn() {
    return mLastLoginOn;
  }
  
  public void setLastLoginOn(final Timestamp pLastLoginOn) {
    mLastLoginOn = pLastLoginOn;
  }
  
  public String getLastName() {
    return mLastName;
  }
  
  public void setLastName(final String pLastName) {
    mLastName = pLastName;
  }
  
  /**
   * Null is allowed here. isPasswordExpired treats null the same as TRUE, that is, as a local
   * user.
   */
  @Nullable
  public Boolean getLocalUser() {
    return mLocalUser;
  }
  
  public void setLocalUser(final Boolean pLocalUser) {
    mLocalUser = pLocalUser;
  }
  
  public String getPassword() {
    return mPassword;
  }
  
  public void setPassword(final String pPassword) {
    mPassword = pPassword;
  }
  
  public String getUserName() {
    return mUserName;
  }
  
  public void setUserName(final String pUserName) {
    mUserName = pUserName;
  }
  
  public void setLoginFailedAttempts(final Integer pLoginFailedAttempts) {
    mLoginFailedAttempts = pLoginFailedAttempts;
  }
  
  @Schema(accessMode = Schema.AccessMode.READ_ONLY)
  public Integer getLoginFailedAttempts() {
    return mLoginFailedAttempts;
  }
  
  public void setLastLoginFailedOn(final Timestamp pLastLoginFailedOn) {
    mLastLoginFailedOn = pLastLoginFailedOn;
  }
  
  @Schema(accessMode = Schema.AccessMode.READ_ONLY)
  public Timestamp getLastLoginFailedOn() {
    return mLastLoginFailedOn;
  }
  
  @Schema(accessMode = Schema.AccessMode.READ_ONLY)
  public Timestamp getCreatedOn() {
    return mCreatedOn;
  }
  
  public void setCreatedOn(final Timestamp pCreatedOn) {
    mCreatedOn = pCreatedOn;
  }
  
  @Schema(accessMode = Schema.AccessMode.READ_ONLY)
  public String getCreatedBy() {
    return mCreatedBy;
  }
  
  public void setCreatedBy(final String pCreatedBy) {
    mCreatedBy = pCreatedBy;
  }
  
  @Schema(accessMode = Schema.AccessMode.READ_ONLY)
  public Timestamp getUpdatedOn() {
    return mUpdatedOn;
  }
  
  public void setUpdatedOn(final Timestamp pUpdatedOn) {
    mUpdatedOn = pUpdatedOn;
  }
  
  @Schema(accessMode = Schema.AccessMode.READ_ONLY)
  public String getUpdatedBy() {
    return mUpdatedBy;
  }
  
  public void setUpdatedBy(final String pUpdatedBy) {
    mUpdatedBy = pUpdatedBy;
  }
  
  @GraphQueryFieldMeta(nullable = true)
  public Integer getVersionNumber() {
    return mVersionNumber;
  }
  
  public void setVersionNumber(final Integer pVersionNumber) {
    mVersionNumber = pVersionNumber;
  }
    
  public List<FlxUserGroupDataObject> getUserGroups() {
    return mUserGroups;
  }
  
  public void setUserGroups(List<FlxUserGroupDataObject> pUserGroups) {
    mUserGroups = pUserGroups;
  }
  
  public List<FlxUserAttributeDataObject> getUserAttributes() {
    return mUserAttributes;
  }
  
  public void setUserAttributes(List<FlxUserAttributeDataObject> pUserAttributes) {
    mUserAttributes = pUserAttributes;
  }
  
  
  public void setExtUserGroups(List<FlxUserExtGroupDataObject> pExtUserGroups) {
    mExtUserGroups = pExtUserGroups;
  }

  @Schema(accessMode = Schema.AccessMode.READ_ONLY)
  public List<FlxUserExtGroupDataObject> getExtUserGroups() {
    return mExtUserGroups;
  }
  

  @Schema(accessMode = Schema.AccessMode.READ_ONLY)
  public boolean isLocked() {
    // The status is built only once. For example, if the first call sees 5 failed attempts, every
    // later call on this object answers from those 5 attempts.
    if (mUserAccountStatus == null) {
      mUserAccountStatus = new UserAccountStatus(mLoginFailedAttempts, mLastLoginFailedOn);
    }
    return mUserAccountStatus.isLocked();
  }
  
  @GraphQueryFieldMeta(skipSchema = true, nullable = true)
  public CompletableFuture<FlxUserDataObject> getUpdatedByUser(DataFetchingEnvironment pEnvironment) {
    // The loader is looked up before the empty check. Returning null rather than a completed
    // future matches the field's nullable = true marking when no updater name is recorded.
    DataLoader<String, FlxUserDataObject> loader = pEnvironment.getDataLoader("usersByName");
    if (FlexCommonUtils.isEmpty(getUpdatedBy())) {
      return null;
    }
    // Passes the environment as the key context. The DataLoader batches and caches lookups per
    // user name, so many rows naming the same updater share one fetch.
    return loader.load(getUpdatedBy(), pEnvironment);
  }

  @GraphQueryFieldMeta(skipSchema = true, nullable = true)
  public CompletableFuture<FlxUserDataObject> getCreatedByUser(DataFetchingEnvironment pEnvironment) {
    DataLoader<String, FlxUserDataObject> loader = pEnvironment.getDataLoader("usersByName");
    // Same pattern as getUpdatedByUser, resolving the creator name. An empty or null name yields
    // null instead of a lookup.
    if (FlexCommonUtils.isEmpty(getCreatedBy())) {
      return null;
    }
    return loader.load(getCreatedBy(), pEnvironment);
  }
  
  public boolean isMemberOf(Long pGroupId) {
    boolean groupExist = false;
    // External groups are checked only if no direct group matched. For example, with direct groups
    // 3 and 7, external group 12 and pGroupId 12, the first search fails and the second returns
    // true. A null pGroupId matches no entry whose group id is set, because equals(null) is false.
    if (FlexCommonUtils.isNotEmpty(getUserGroups())) {
      groupExist = getUserGroups().stream()
                                  .anyMatch(s -> s.getGroupId().equals(pGroupId));
    }
    if (!groupExist && FlexCommonUtils.isNotEmpty(getExtUserGroups())) {
      groupExist = getExtUserGroups().stream()
                                     .anyMatch(s -> s.getGroupId().equals(pGroupId));
    }
    return groupExist;
  }
  
  @Schema(accessMode = Schema.AccessMode.READ_ONLY)
  public boolean isTwoFactorAuthEnabled() {
    return mTwoFactorAuthEnabled;
  }
  
  public void setTwoFactorAuthEnabled(boolean pTwoFactorAuthEnabled) {
    mTwoFactorAuthEnabled = pTwoFactorAuthEnabled;
  }

  @Schema(accessMode = Schema.AccessMode.READ_ONLY)
  public Timestamp getPasswordUpdatedOn() {
    return mPasswordUpdatedOn;
  }
  
  public void setPasswordUpdatedOn(Timestamp pPasswordUpdatedOn) {
    mPasswordUpdatedOn = pPasswordUpdatedOn;
  }
  
  @Schema(accessMode = Schema.AccessMode.READ_ONLY)
  public Timestamp getPasswordExpiresOn() {
    return mPasswordExpiresOn;
  }
  
  @GraphInputFieldMeta(ignore = true)
  public void setPasswordExpiresOn(Timestamp pPasswordExpiresOn) {
    mPasswordExpiresOn = pPasswordExpiresOn;
  }
  
  @Schema(accessMode = Schema.AccessMode.READ_ONLY)
  public boolean isPasswordExpired() {
    // Only an explicit Boolean.FALSE skips the expiry check; both null and TRUE go on to compare
    // the timestamp.
    if (!Boolean.FALSE.equals(getLocalUser())) {
      // With no expiry timestamp set, the password never counts as expired.
      if (getPasswordExpiresOn() == null) {
        return false;
      } else {
        // The check is strictly before the current time. An expiry set to yesterday returns true,
        // and an expiry an hour from now returns false.
        return getPasswordExpiresOn().before(new Date());
      }
    } else {
      return false;
    }
  }
  
}
