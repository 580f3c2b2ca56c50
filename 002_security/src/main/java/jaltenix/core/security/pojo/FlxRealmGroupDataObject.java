/*
 * Holds one realm group: its id, a group name, the id of its realm, a list of realm group map
 * objects and creation audit fields. Accessors read and write the fields directly.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;
import java.util.List;

public class FlxRealmGroupDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private Long mRealmGroupId;
  private String mGroupName;
  private Long mRealmId;
  /**
   * The list is stored and returned by reference, so changes to the caller's list or to the
   * returned list change this object's mappings; it may be null, and its getter is marked nullable
   * for GraphQL.
   */
  private List<FlxRealmGroupMapDataObject> mRealmGroupMappings;
  private Timestamp mCreatedOn;
  private String mCreatedBy;

  public Long getRealmGroupId() {
    return mRealmGroupId;
  }

  public void setRealmGroupId(final Long pRealmGroupId) {
    mRealmGroupId = pRealmGroupId;
  }

  public String getGroupName() {
    return mGroupName;
  }

  public void setGroupName(final String pGroupName) {
    mGroupName = pGroupName;
  }

  public Long getRealmId() {
    return mRealmId;
  }

  public void setRealmId(final Long pRealmId) {
    mRealmId = pRealmId;
  }

  @GraphQueryFieldMeta(nullable = true)
  public List<FlxRealmGroupMapDataObject> getRealmGroupMappings() {
    return mRealmGroupMappings;
  }

  public void setRealmGroupMappings(final List<FlxRealmGroupMapDataObject> pRealmGroupMappings) {
    mRealmGroupMappings = pRealmGroupMappings;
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
