/*
 * Writes a change-history entry whenever a permission is granted to or revoked from a group, and
 * registers permission-cache clearing for that group on the transaction before any insert, update
 * or delete. Both after-hooks load the group row and resolve a readable permission label from the
 * permission row and the object it targets, then log either an added entry with a new value or a
 * removed entry with an old value. History is written only when the operation succeeded and the
 * shared core context has permission tracking turned on.
 */
package jaltenix.css.model.jdbc.entities.tracker;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRowDMLTracker;
import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.jdbc.entities.FlxGroupDBRow;
import jaltenix.core.security.jdbc.entities.FlxGroupPermissionDBRow;
import jaltenix.core.security.jdbc.entities.FlxPermissionDBRow;
import jaltenix.core.services.jdbc.entities.tracker.CreateFlxChangeHistory;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.jdbc.entities.EnvironmentDBRow;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionDBRow;
import jaltenix.css.model.security.ActionSecurityPolicy;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.css.model.security.CSSSecurityPolicy;
import jaltenix.css.model.security.ObjectSecurityPolicy;

import java.sql.SQLException;

/**
 * DMLTracker that reports when Permissions are added and/or removed to/from a Group.
 *
 */
public class CSSGroupPermissionDBRowDMLTracker extends FlexDBRowDMLTracker<FlxGroupPermissionDBRow> {
    /**
     * Gets the PermissionID of the GroupPermission row for this tracker
     */
    private Long getPermissionId() {
        return getRow().getPermissionId();
    }


    /**
     * Gets the GroupID of the GroupPermission row for this tracker
     */
    private Long getGroupId() {
        return getRow().getGroupId();
    }


    @Override
    public void _afterInsert(FlexTransaction pTxn, boolean pSuccess) throws java.sql.SQLException {
        super._afterInsert(pTxn, pSuccess);

        if (pSuccess && FlexCoreContext.singleton().shouldTrackPermissionChanges()) {
            // A missing group row leaves groupName null, but the entry is still recorded against
            // the group id.
            FlxGroupDBRow groupRow = FlxGroupDBRow.getTableDef().selectByPrimaryKey(pTxn, getGroupId());
            String groupName = null;
            if (groupRow != null) {
                groupName = groupRow.getGroupName();
            }

            // The label is resolved inside the same transaction, so it reflects the permission row
            // as this transaction sees it.
            String permissionName = getPermissionDisplayName(pTxn, getPermissionId());

            new CreateFlxChangeHistory(pTxn)
                    .added()
                    .changeFor(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_GROUP, getGroupId(), groupName)
                    .attribute("PERMISSION")
                    .newValue(permissionName)
                    .recordHistory();
        }
    }

    @Override
    public void _afterDelete(FlexTransaction pTxn, boolean pSuccess) throws java.sql.SQLException {
        super._afterDelete(pTxn, pSuccess);

        if (pSuccess && FlexCoreContext.singleton().shouldTrackPermissionChanges()) {
            FlxGroupDBRow groupRow = FlxGroupDBRow.getTableDef().selectByPrimaryKey(pTxn, getGroupId());
            String groupName = null;
            if (groupRow != null) {
                groupName = groupRow.getGroupName();
            }

            String permissionName = getPermissionDisplayName(pTxn, getPermissionId());

            // Deletions mirror inserts, but the label goes into oldValue so the entry shows what
            // the group lost.
            new CreateFlxChangeHistory(pTxn)
                    .removed()
                    .changeFor(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_GROUP, getGroupId(), groupName)
                    .attribute("PERMISSION")
                    .oldValue(permissionName)
                    .recordHistory();
        }
    }

    /**
     * Builds a label in the form "type, action, object", or "Admin" for admin permissions; if no
     * permission row exists for pId it returns the id as text, so 17 gives "17".
     */
    private String getPermissionDisplayName(FlexTransaction pTxn, Long pId) throws SQLException {
        FlxPermissionDBRow p = FlxPermissionDBRow.getTableDef().selectByPrimaryKey(pTxn, pId);
        if (p != null) {
            if (p.isAdminPermission()) {
                return "Admin";
            }

            String objectName = "";
            // A null or negative object id means the permission covers every object of its type,
            // so an id of -1 ends the label with "All".
            if (p.getObjectId() == null || p.getObjectId() < 0) {
                objectName = "All";
            } else {
                // The numeric id is the default, and it stays for any object type other than
                // environment, process definition or plan.
                objectName = "" + p.getObjectId();
                if (CSSSecurityObjectType.ENVIRONMENT.name().equals(p.getObjectType())) {
                    // If no name is found for the key, the id text is used instead, so id 42 with
                    // no name yields "42".
                    objectName = EnvironmentDBRow.getTableDef().selectStringColumnByPrimaryKey(pTxn, p.getObjectId(), EnvironmentDBRow.NAME_NAME).orElse("" + p.getObjectId());
                } else if (CSSSecurityObjectType.PROCESS_DEFINITION.name().equals(p.getObjectType())) {
                    objectName = ProcessDefinitionDBRow.getTableDef().selectStringColumnByPrimaryKey(pTxn, p.getObjectId(), ProcessDefinitionDBRow.NAME_NAME).orElse("" + p.getObjectId());
                } else if (CSSSecurityObjectType.PLAN.name().equals(p.getObjectType())) {
                    objectName = CssPlanDBRow.getTableDef().selectStringColumnByPrimaryKey(pTxn, p.getObjectId(), CssPlanDBRow.NAME_NAME).orElse("" + p.getObjectId());
                }
            }
            // Unknown type or action strings are not dropped; the raw stored values are used in
            // the label in their place.
            CSSSecurityObjectType objectType = CSSSecurityObjectType.getInstance(p.getObjectType());
            ActionSecurityPolicy actionPolicy = null;
            ObjectSecurityPolicy objectPolicy = CSSSecurityPolicy.GLOBAL_PERMISSIONS_MAP.get(p.getObjectType());
            if (objectPolicy != null) {
                actionPolicy = objectPolicy.getActionType(p.getActionType());
            }

            return (objectType != null ? objectType.getFlexSecurityObjectType().getName() : p.getObjectType())
                    + ", "
                    + (actionPolicy != null ? actionPolicy.getActionDisplayName() : p.getActionType())
                    + ", "
                    + objectName;
        }



        return "" + pId;
    }

   @Override
    public void _beforeDML(int pDMLType, FlexTransaction pTxn) throws java.sql.SQLException {
        super._beforeDML(pDMLType, pTxn);

       // Runs before every kind of DML, so inserts, updates and deletes all schedule cache
       // clearing, but only when the group row can be found.
       FlxGroupDBRow groupRow = FlxGroupDBRow.getTableDef().selectByPrimaryKey(pTxn, getGroupId());

       // Clear cache for that group
       if (groupRow != null) {
           // Two clear trackers are registered, one keyed by getGroupName() and one by the raw
           // attribute stored at GROUPNAME_INDEX.
           pTxn.addCommitTracker(new SecurityPermissionsCacheClearTracker(groupRow.getGroupName()));
           pTxn.addCommitTracker(new SecurityPermissionsCacheClearTracker((String) groupRow.getDbAttributeValue(FlxGroupDBRow.GROUPNAME_INDEX)));
       }
    }
}
