/*
 * A user preference row: a key and an optional value, scoped by an application owner and a user
 * id, with creation and update stamps and a version number. Every field is set through a plain
 * setter with no checks. Any uniqueness of owner, key and user is not enforced in this bean.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

public class FlxUserPreferenceDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private Long mUserPreferenceId;
  private String mApplicationOwner;
  private String mFdUserPrefKey;
  private String mFdUserPrefValue;
  private Long mUserId;
  private Timestamp mCreatedOn;
  private String mCreatedBy;
  private Timestamp mUpdatedOn;
  private String mUpdatedBy;
  /**
   * The field is boxed, so a freshly built bean holds null here until it is set, which matches the
   * nullable marking on its getter.
   */
  private Integer mVersionNumber;

  public Long getUserPreferenceId() {
    return mUserPreferenceId;
  }

  public void setUserPreferenceId(final Long pUserPreferenceId) {
    mUserPreferenceId = pUserPreferenceId;
  }

  public String getApplicationOwner() {
    return mApplicationOwner;
  }

  public void setApplicationOwner(final String pApplicationOwner) {
    mApplicationOwner = pApplicationOwner;
  }

  public String getFdUserPrefKey() {
    return mFdUserPrefKey;
  }

  public void setFdUserPrefKey(final String pFdUserPrefKey) {
    mFdUserPrefKey = pFdUserPrefKey;
  }

  /**
   * Only the value and version getters are marked nullable. The owner, key and user id getters
   * carry no marking, so the schema gives null leeway only to the value and the version.
   */
  @GraphQueryFieldMeta(nullable = true)
  public String getFdUserPrefValue() {
    return mFdUserPrefValue;
  }

  public void setFdUserPrefValue(final String pFdUserPrefValue) {
    mFdUserPrefValue = pFdUserPrefValue;
  }

  public Long getUserId() {
    return mUserId;
  }

  public void setUserId(final Long pUserId) {
    mUserId = pUserId;
  }

  public Timestamp getCreatedOn() {
    return mCreatedOn;
  }

  public void setCreatedOn(final Timestamp pCreatedOn) {
    mCreatedOn = pCreatedOn;
  }

  public String getCreatedBy() {
    return mCreatedBy;
  }

  public void setCreatedBy(final String pCreatedBy) {
    mCreatedBy = pCreatedBy;
  }

  public Timestamp getUpdatedOn() {
    return mUpdatedOn;
  }

  public void setUpdatedOn(final Timestamp pUpdatedOn) {
    mUpdatedOn = pUpdatedOn;
  }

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
}
