/*
 * Pairs an attribute definition id with its value. The value getter is marked nullable and the id
 * getter is not, and nothing here checks either field.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

public class FlxUserAttributeDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private Long mUserAttrDefId;
  private String mAttrValue;

  public Long getUserAttrDefId() {
    return mUserAttrDefId;
  }

  public void setUserAttrDefId(final Long pUserAttrDefId) {
    mUserAttrDefId = pUserAttrDefId;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getAttrValue() {
    return mAttrValue;
  }

  public void setAttrValue(final String pAttrValue) {
    mAttrValue = pAttrValue;
  }
}
