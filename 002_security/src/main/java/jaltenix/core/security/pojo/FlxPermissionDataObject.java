/*
 * Holds one permission as a plain data object: its id, an action type, an object type and object
 * id, audit timestamps and users, and a version number. Each setter stores its argument as given
 * and each getter returns the stored field, so unset fields read as null; only getVersionNumber is
 * marked nullable for GraphQL.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

public class FlxPermissionDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private Long mPermissionId;
  private String mActionType;
  /**
   * Boxed Long, so an object id can be null when unset, distinct from any number stored.
   */
  private Long mObjectId;
  private String mObjectType;
  private Timestamp mCreatedOn;
  private String mCreatedBy;
  private Timestamp mUpdatedOn;
  private String mUpdatedBy;
  private Integer mVersionNumber;

  public Long getPermissionId() {
    return mPermissionId;
  }

  public void setPermissionId(final Long pPermissionId) {
    mPermissionId = pPermissionId;
  }

  public String getActionType() {
    return mActionType;
  }

  public void setActionType(final String pActionType) {
    mActionType = pActionType;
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

  /**
   * The version number is an Integer while the ids are Long; it stays null until setVersionNumber
   * is called.
   */
  @GraphQueryFieldMeta(nullable = true)
  public Integer getVersionNumber() {
    return mVersionNumber;
  }

  public void setVersionNumber(final Integer pVersionNumber) {
    mVersionNumber = pVersionNumber;
  }
}
