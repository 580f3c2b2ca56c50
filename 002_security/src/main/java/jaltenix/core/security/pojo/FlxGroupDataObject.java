/*
 * Holds one group's fields as a plain data object: ids, application owner, name, description,
 * active and admin flags, audit timestamps and users, and a version number. Every accessor reads
 * or writes its field directly with no checks, so any value, including null, is accepted; only the
 * description and version number getters are marked nullable for GraphQL.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

public class FlxGroupDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private Long mGroupId;
  private String mApplicationOwner;
  private String mDescription;
  private String mGroupName;
  /**
   * Boxed Boolean flags, so besides true and false each can be null when never set.
   */
  private Boolean mIsActive;
  private Boolean mIsAdmin;
  /**
   * Setters store the caller's Timestamp object itself, and Timestamp is mutable, so later changes
   * to that object show through the getters.
   */
  private Timestamp mCreatedOn;
  private String mCreatedBy;
  private Timestamp mUpdatedOn;
  private String mUpdatedBy;
  /**
   * Integer rather than int, so it stays null until set.
   */
  private Integer mVersionNumber;

  public Long getGroupId() {
    return mGroupId;
  }

  public void setGroupId(final Long pGroupId) {
    mGroupId = pGroupId;
  }

  public String getApplicationOwner() {
    return mApplicationOwner;
  }

  public void setApplicationOwner(final String pApplicationOwner) {
    mApplicationOwner = pApplicationOwner;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getDescription() {
    return mDescription;
  }

  public void setDescription(final String pDescription) {
    mDescription = pDescription;
  }

  public String getGroupName() {
    return mGroupName;
  }

  public void setGroupName(final String pGroupName) {
    mGroupName = pGroupName;
  }

  public Boolean getIsActive() {
    return mIsActive;
  }

  public void setIsActive(final Boolean pIsActive) {
    mIsActive = pIsActive;
  }

  public Boolean getIsAdmin() {
    return mIsAdmin;
  }

  public void setIsAdmin(final Boolean pIsAdmin) {
    mIsAdmin = pIsAdmin;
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
