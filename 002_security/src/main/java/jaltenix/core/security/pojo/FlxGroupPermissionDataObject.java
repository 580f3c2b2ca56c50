/*
 * Holds one link between a group and a permission by their ids, with its own id and creation audit
 * fields; accessors read and write the fields directly and accept null.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

public class FlxGroupPermissionDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private Long mGroupPermissionId;
  private Long mGroupId;
  private Long mPermissionId;
  /**
   * The setter keeps the caller's Timestamp instance, not a copy, so changes the caller makes to
   * it afterwards appear here too.
   */
  private Timestamp mCreatedOn;
  private String mCreatedBy;

  public Long getGroupPermissionId() {
    return mGroupPermissionId;
  }

  public void setGroupPermissionId(final Long pGroupPermissionId) {
    mGroupPermissionId = pGroupPermissionId;
  }

  public Long getGroupId() {
    return mGroupId;
  }

  public void setGroupId(final Long pGroupId) {
    mGroupId = pGroupId;
  }

  public Long getPermissionId() {
    return mPermissionId;
  }

  public void setPermissionId(final Long pPermissionId) {
    mPermissionId = pPermissionId;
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
