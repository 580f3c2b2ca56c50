package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxPermissionGenDBRow;
import jaltenix.core.security.pojo.FlxPermissionDataObject;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Row of FF.FLX_PERMISSION.
 */
public class FlxPermissionDBRow extends FlxPermissionGenDBRow {
    private static final long serialVersionUID = 1L;

    /**
     * Object type of the permission that makes the groups holding it administrators.
     */
    public static final String ADMIN_OBJECT_TYPE = "ADMIN";

    @Override
    public FlxPermissionDataObject toDataObject() {
        FlxPermissionDataObject dobj = new FlxPermissionDataObject();
        dobj.setPermissionId(this.getPermissionId());
        dobj.setActionType(this.getActionType());
        dobj.setObjectId(this.getObjectId());
        dobj.setObjectType(this.getObjectType());
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        dobj.setUpdatedOn(this.getUpdatedOn());
        dobj.setUpdatedBy(this.getUpdatedBy());
        dobj.setVersionNumber(this.getVersionNumber());
        return dobj;
    }

    @Override
    public void fromDataObject(FlxPermissionDataObject dobj) {
        this.setActionType(dobj.getActionType());
        this.setObjectId(dobj.getObjectId());
        this.setObjectType(dobj.getObjectType());
        if (dobj.getVersionNumber() != null) {
            this.setVersionNumber(dobj.getVersionNumber());
        }
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setPermissionId(_nextId());
    }

    public boolean isAdminPermission() {
        return ADMIN_OBJECT_TYPE.equals(getObjectType());
    }

    /**
     * Writes the row, even when no column changed if pForce is set (for example when only its group
     * mappings changed).
     */
    public void update(FlexTransaction pTxn, boolean pForce) throws SQLException {
        if (pForce) {
            forceUpdate(pTxn);
        } else {
            update(pTxn);
        }
    }

    public List<Long> getMappedGroupIds() throws SQLException {
        List<Long> groupIds = new ArrayList<>();
        for (FlxGroupPermissionDBRow row : getGroupPermissionRows(FlexTransaction.getCurrent())) {
            groupIds.add(row.getGroupId());
        }
        return groupIds;
    }

    /**
     * Maps this permission to exactly the given groups, in the current transaction.
     *
     * @return whether a mapping was added or removed
     */
    public boolean managePermissionGroupMappings(List<Long> pGroupIds) throws SQLException {
        FlexTransaction txn = FlexTransaction.getCurrent();
        List<Long> missing = new ArrayList<>(pGroupIds);
        boolean changed = false;
        for (FlxGroupPermissionDBRow row : getGroupPermissionRows(txn)) {
            if (!missing.remove(row.getGroupId())) {
                row.delete(txn);
                changed = true;
            }
        }
        for (Long groupId : missing) {
            FlxGroupPermissionDBRow row = FlxGroupPermissionDBRow.getTableDef().createNewRow(txn);
            row.setGroupId(groupId);
            row.setPermissionId(getPermissionId());
            row.insert(txn);
            changed = true;
        }
        return changed;
    }

    /**
     * The group mappings go with the permission.
     */
    @Override
    public void _beforeDelete(FlexTransaction pTxn) throws SQLException {
        super._beforeDelete(pTxn);
        for (FlxGroupPermissionDBRow row : getGroupPermissionRows(pTxn)) {
            row.delete(pTxn);
        }
    }

    private List<FlxGroupPermissionDBRow> getGroupPermissionRows(FlexTransaction pTxn) throws SQLException {
        FlexDBQueryCriteria criteria = FlxGroupPermissionDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(FlxGroupPermissionDBRow.PERMISSIONID_INDEX, getPermissionId());
        return FlxGroupPermissionDBRow.getTableDef().selectAll(pTxn, criteria);
    }
}
