/*
 * Records one membership of a user in a group under its own row id, with a creation stamp and its
 * author. Unlike the attribute definition bean, it has no update stamps and no version number, and
 * none of its getters carry GraphQL field metadata.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

public class FlxUserGroupDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private Long mUserGroupId;
  private Long mGroupId;
  private Long mUserId;
  private Timestamp mCreatedOn;
  private String mCreatedBy;

  public Long getUserGroupId() {
    return mUserGroupId;
  }

  public void setUserGroupId(final Long pUserGroupId) {
    mUserGroupId = pUserGroupId;
  }

  public Long getGroupId() {
    return mGroupId;
  }

  public void setGroupId(final Long pGroupId) {
    mGroupId = pGroupId;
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
