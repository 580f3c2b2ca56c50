/*
 * Mutable holder of one permission action: ids, object and action codes, their display texts and
 * the granted group ids. Accessors store and return fields unchecked.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.util.List;

/**
 * The groups granted one action on one object (or on every object of the type), with the texts
 * that describe the action.
 */
public class PermissionActionDataObject extends FlexDataObject {

    /**
     * Pinned so that Java serialization does not derive an id from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private Long mPermissionId;
    /**
     * Object and action types are plain strings here, unlike the CSSSecurityObjectType enum used
     * by ObjectTypeIdKey.
     */
    private String mObjectType;
    private String mObjectDisplayName;
    /**
     * A boxed Long, so it can be null, and the getter returns it as stored.
     */
    private Long mObjectId;
    private String mActionType;
    private String mActionDisplayName;
    private String mActionDescription;
    /**
     * Has no default, unlike the list in ObjectPermissionResponse, so getGroupIds returns null
     * until set. The setter keeps the caller's list itself, so later changes to it show here.
     */
    private List<Long> mGroupIds;

    public Long getPermissionId() {
        return mPermissionId;
    }

    public void setPermissionId(Long pPermissionId) {
        mPermissionId = pPermissionId;
    }

    public String getObjectType() {
        return mObjectType;
    }

    public void setObjectType(String pObjectType) {
        mObjectType = pObjectType;
    }

    public String getObjectDisplayName() {
        return mObjectDisplayName;
    }

    public void setObjectDisplayName(String pObjectDisplayName) {
        mObjectDisplayName = pObjectDisplayName;
    }

    public Long getObjectId() {
        return mObjectId;
    }

    public void setObjectId(Long pObjectId) {
        mObjectId = pObjectId;
    }

    public String getActionType() {
        return mActionType;
    }

    public void setActionType(String pActionType) {
        mActionType = pActionType;
    }

    public String getActionDisplayName() {
        return mActionDisplayName;
    }

    public void setActionDisplayName(String pActionDisplayName) {
        mActionDisplayName = pActionDisplayName;
    }

    public String getActionDescription() {
        return mActionDescription;
    }

    public void setActionDescription(String pActionDescription) {
        mActionDescription = pActionDescription;
    }

    public List<Long> getGroupIds() {
        return mGroupIds;
    }

    public void setGroupIds(List<Long> pGroupIds) {
        mGroupIds = pGroupIds;
    }
}
