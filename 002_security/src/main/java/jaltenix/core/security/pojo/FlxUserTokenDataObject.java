/*
 * Holds one user token row: the token text and its name, an active flag, an expiry, the last
 * access time and origin, the owning user id, and creation, update and version stamps. The token
 * text is named to the base class as a field to leave out of the string form. The access, expiry,
 * token and version getters are marked nullable, while the name, flag and user id getters are not.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;
import java.util.List;

public class FlxUserTokenDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private Long mUserTokenId;
  /**
   * This is a Boolean, not a boolean, so it has three states. Code that tests it with if
   * (getIsActive()) throws NullPointerException through unboxing when the flag was never set.
   */
  private Boolean mIsActive;
  private Timestamp mLastAccessedOn;
  private String mLastAccessedOrigin;
  private String mToken;
  private Timestamp mTokenExpirationDate;
  private String mTokenName;
  private Long mUserId;
  private Timestamp mCreatedOn;
  private String mCreatedBy;
  private Timestamp mUpdatedOn;
  private String mUpdatedBy;
  private Integer mVersionNumber;

  /**
   * The string names the field mToken, so it must follow the field if the field is renamed.
   */
  @Override
  protected List<String> toStringOmittedAttributes() {
    return List.of("mToken");
  }

  public Long getUserTokenId() {
    return mUserTokenId;
  }

  public void setUserTokenId(final Long pUserTokenId) {
    mUserTokenId = pUserTokenId;
  }

  public Boolean getIsActive() {
    return mIsActive;
  }

  public void setIsActive(final Boolean pIsActive) {
    mIsActive = pIsActive;
  }

  /**
   * This stays null until something records an access. The setter does not check that the time
   * lies after creation.
   */
  @GraphQueryFieldMeta(nullable = true)
  public Timestamp getLastAccessedOn() {
    return mLastAccessedOn;
  }

  public void setLastAccessedOn(final Timestamp pLastAccessedOn) {
    mLastAccessedOn = pLastAccessedOn;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getLastAccessedOrigin() {
    return mLastAccessedOrigin;
  }

  public void setLastAccessedOrigin(final String pLastAccessedOrigin) {
    mLastAccessedOrigin = pLastAccessedOrigin;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getToken() {
    return mToken;
  }

  public void setToken(final String pToken) {
    mToken = pToken;
  }

  /**
   * The getter is nullable, so a token with no expiration date can be represented. What null means
   * for expiry is decided by the code that reads this bean.
   */
  @GraphQueryFieldMeta(nullable = true)
  public Timestamp getTokenExpirationDate() {
    return mTokenExpirationDate;
  }

  public void setTokenExpirationDate(final Timestamp pTokenExpirationDate) {
    mTokenExpirationDate = pTokenExpirationDate;
  }

  public String getTokenName() {
    return mTokenName;
  }

  public void setTokenName(final String pTokenName) {
    mTokenName = pTokenName;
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
