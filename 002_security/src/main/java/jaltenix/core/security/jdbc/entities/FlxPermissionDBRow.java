/*
 * Permission row that also manages its links to groups. The links are link rows found by this
 * permission's id. getMappedGroupIds lists the linked group ids. managePermissionGroupMappings
 * compares those links with a wanted list, deleting extra links and inserting absent ones.
 * Deleting the permission first deletes all of its links. The read and sync methods use
 * FlexTransaction.getCurrent, while the delete hook uses the transaction it is given.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.security.jdbc.generated.entities.FlxPermissionGenDBRow;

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
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setPermissionId(_nextId());
    }

    /**
     * Exact, case-sensitive match; a null object type gives false.
     */
    public boolean isAdminPermission() {
        return ADMIN_OBJECT_TYPE.equals(getObjectType());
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
        // Works on a copy, so the caller's list is left unchanged. Example: existing links {1, 2}
        // and wanted [2, 3] delete 1, insert 3, and return true. An empty list deletes every link.
        // A wanted id listed twice with no existing link is inserted twice.
        List<Long> missing = new ArrayList<>(pGroupIds);
        boolean changed = false;
        for (FlxGroupPermissionDBRow row : getGroupPermissionRows(txn)) {
            // remove(Object) drops one equal id and returns false when the linked group is not
            // wanted, so that link is deleted.
            if (!missing.remove(row.getGroupId())) {
                row.delete(txn);
                changed = true;
            }
        }
        for (Long groupId : missing) {
            FlxGroupPermissionDBRow row = FlxGroupPermissionDBRow.getTableDef().createNewRow(txn);
            row.setGroupId(groupId);
            // Relies on the permission id assigned at creation.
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
        // Links are deleted before the permission row itself.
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
