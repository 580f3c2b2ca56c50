/*
 * Looks up the permissions for a group name in three steps inside the caller's transaction. It
 * first finds the group row whose name matches the bound value, whose IS_ACTIVE is "Y" and whose
 * application owner equals the configured one. It then collects the permission ids mapped to that
 * group and loads those permission rows with one IN criterion. The group name must be set with
 * setBindGroupName before selectAll and stays on the instance for later calls. A missing group or
 * a group with no mappings yields an empty list, never null.
 */
package jaltenix.core.security.jdbc.generated.queries.security;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.security.jdbc.entities.FlxGroupDBRow;
import jaltenix.core.security.jdbc.entities.FlxGroupPermissionDBRow;
import jaltenix.core.security.jdbc.entities.FlxPermissionDBRow;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The permissions of one active group of this application, by group name.
 */
public class GroupPermissionsQuery {
    private String mBindGroupName;

    public void setBindGroupName(String pGroupName) {
        mBindGroupName = pGroupName;
    }

    public List<GroupPermissionsQueryResultRow> selectAll(FlexTransaction pTxn) throws SQLException {
        List<GroupPermissionsQueryResultRow> result = new ArrayList<>();
        FlexDBQueryCriteria groupCriteria = FlxGroupDBRow.getTableDef().createQueryCriteria();
        groupCriteria.andEqual(FlxGroupDBRow.GROUPNAME_INDEX, mBindGroupName);
        groupCriteria.andEqual(FlxGroupDBRow.ISACTIVE_INDEX, "Y");
        groupCriteria.andEqual(FlxGroupDBRow.APPLICATIONOWNER_INDEX, FlexSettingsProviderFactory.getInstance().getApplicationOwner().name());
        FlxGroupDBRow group = FlxGroupDBRow.getTableDef().selectOne(pTxn, groupCriteria);
        if (group == null) {
            return result;
        }
        FlexDBQueryCriteria mappingCriteria = FlxGroupPermissionDBRow.getTableDef().createQueryCriteria();
        mappingCriteria.andEqual(FlxGroupPermissionDBRow.GROUPID_INDEX, group.getGroupId());
        List<Long> permissionIds = new ArrayList<>();
        for (FlxGroupPermissionDBRow mapping : FlxGroupPermissionDBRow.getTableDef().selectAll(pTxn, mappingCriteria)) {
            permissionIds.add(mapping.getPermissionId());
        }
        // Returning here also keeps andIN from being given an empty id list.
        if (permissionIds.isEmpty()) {
            return result;
        }
        FlexDBQueryCriteria permissionCriteria = FlxPermissionDBRow.getTableDef().createQueryCriteria();
        permissionCriteria.andIN(FlxPermissionDBRow.PERMISSIONID_INDEX, permissionIds);
        for (FlxPermissionDBRow permission : FlxPermissionDBRow.getTableDef().selectAll(pTxn, permissionCriteria)) {
            // Each result carries the bound name as the caller passed it, rather than the name
            // read from the group row.
            result.add(new GroupPermissionsQueryResultRow(mBindGroupName, permission.getObjectType(), permission.getActionType(), permission.getObjectId()));
        }
        return result;
    }
}
