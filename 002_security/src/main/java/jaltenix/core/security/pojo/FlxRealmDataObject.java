/*
 * Holds one realm's fields as a plain data object: id, name, description, active flag, a realm
 * class string, a configuration string, an integer index, audit timestamps and users, and a
 * version number. Accessors read and write fields directly, with no parsing of the class or
 * configuration strings and no checks on the index. Three getters, for description, configuration
 * and version number, are marked nullable for GraphQL; the rest are not.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

public class FlxRealmDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private Long mRealmId;
  private String mDescription;
  /**
   * Boxed Boolean, so null is possible alongside true and false.
   */
  private Boolean mIsActive;
  private String mRealmClass;
  /**
   * Stored as a plain string; this class never parses it.
   */
  private String mRealmConfig;
  /**
   * Boxed Integer with no range check; null until set.
   */
  private Integer mRealmIndex;
  private String mRealmName;
  /**
   * Setters keep the caller's Timestamp objects themselves, so mutating one afterwards changes
   * what the getters return.
   */
  private Timestamp mCreatedOn;
  private String mCreatedBy;
  private Timestamp mUpdatedOn;
  private String mUpdatedBy;
  private Integer mVersionNumber;

  public Long getRealmId() {
    return mRealmId;
  }

  public void setRealmId(final Long pRealmId) {
    mRealmId = pRealmId;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getDescription() {
    return mDescription;
  }

  public void setDescription(final String pDescription) {
    mDescription = pDescription;
  }

  public Boolean getIsActive() {
    return mIsActive;
  }

  public void setIsActive(final Boolean pIsActive) {
    mIsActive = pIsActive;
  }

  public String getRealmClass() {
    return mRealmClass;
  }

  public void setRealmClass(final String pRealmClass) {
    mRealmClass = pRealmClass;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getRealmConfig() {
    return mRealmConfig;
  }

  public void setRealmConfig(final String pRealmConfig) {
    mRealmConfig = pRealmConfig;
  }

  public Integer getRealmIndex() {
    return mRealmIndex;
  }

  public void setRealmIndex(final Integer pRealmIndex) {
    mRealmIndex = pRealmIndex;
  }

  public String getRealmName() {
    return mRealmName;
  }

  public void setRealmName(final String pRealmName) {
    mRealmName = pRealmName;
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
