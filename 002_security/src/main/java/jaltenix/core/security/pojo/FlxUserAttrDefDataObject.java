/*
 * A mutable bean for one user attribute definition: an id, a name, an optional description,
 * creation and update stamps, and a version number. Each field has a plain getter and setter, with
 * no checks and no defaults.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

public class FlxUserAttrDefDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  /**
   * This field has the same name and Long type as the one on FlxUserAttributeDataObject. It is the
   * only field the two classes share.
   */
  private Long mUserAttrDefId;
  private String mAttrName;
  private String mDescription;
  private Timestamp mCreatedOn;
  private String mCreatedBy;
  private Timestamp mUpdatedOn;
  private String mUpdatedBy;
  private Integer mVersionNumber;

  public Long getUserAttrDefId() {
    return mUserAttrDefId;
  }

  public void setUserAttrDefId(final Long pUserAttrDefId) {
    mUserAttrDefId = pUserAttrDefId;
  }

  public String getAttrName() {
    return mAttrName;
  }

  public void setAttrName(final String pAttrName) {
    mAttrName = pAttrName;
  }

  /**
   * Description and version number are the only getters here marked nullable. The other getters
   * carry no annotation, so they take whatever default the annotation processing gives.
   */
  @GraphQueryFieldMeta(nullable = true)
  public String getDescription() {
    return mDescription;
  }

  public void setDescription(final String pDescription) {
    mDescription = pDescription;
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
