/*
 * Marks one object as a favorite of a user, with creation stamps. The object is identified by an
 * id plus a free type string, and the user id names the owner. Nothing here restricts which type
 * strings are allowed.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

public class UserFavoriteDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private Long mUserFavoriteId;
  private Long mObjectId;
  /**
   * This is free text: no enum or constant restricts it here, so it is only meaningful together
   * with mObjectId.
   */
  private String mObjectType;
  private Long mUserId;
  private Timestamp mCreatedOn;
  private String mCreatedBy;

  public Long getUserFavoriteId() {
    return mUserFavoriteId;
  }

  public void setUserFavoriteId(final Long pUserFavoriteId) {
    mUserFavoriteId = pUserFavoriteId;
  }

  public Long getObjectId() {
    return mObjectId;
  }

  public void setObjectId(final Long pObjectId) {
    mObjectId = pObjectId;
  }

  public String getObjectType() {
    return mObjectType;
  }

  public void setObjectType(final String pObjectType) {
    mObjectType = pObjectType;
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
}
