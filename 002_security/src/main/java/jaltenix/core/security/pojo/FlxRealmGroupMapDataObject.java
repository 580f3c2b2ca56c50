/*
 * Holds one map entry joining mFdGroupId and mRealmGroupId, plus its own id and creation audit
 * fields; each accessor reads or writes its field directly and accepts null.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

public class FlxRealmGroupMapDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private Long mRealmGroupMapId;
  /**
   * Kept as a separate Long from mRealmGroupId; nothing here checks that either id refers to an
   * existing row.
   */
  private Long mFdGroupId;
  private Long mRealmGroupId;
  /**
   * The Timestamp is kept by reference, as it was passed to the setter.
   */
  private Timestamp mCreatedOn;
  private String mCreatedBy;

  public Long getRealmGroupMapId() {
    return mRealmGroupMapId;
  }

  public void setRealmGroupMapId(final Long pRealmGroupMapId) {
    mRealmGroupMapId = pRealmGroupMapId;
  }

  public Long getFdGroupId() {
    return mFdGroupId;
  }

  public void setFdGroupId(final Long pFdGroupId) {
    mFdGroupId = pFdGroupId;
  }

  public Long getRealmGroupId() {
    return mRealmGroupId;
  }

  public void setRealmGroupId(final Long pRealmGroupId) {
    mRealmGroupId = pRealmGroupId;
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
