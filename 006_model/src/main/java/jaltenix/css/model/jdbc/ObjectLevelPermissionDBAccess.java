/*
 * Keeps per-object permission rows (object type, object id, action type) and their group mappings
 * for environments, process definitions and plans in step with the global rows, which
 * `getGlobalGroupIdsForAction` finds by object id -1. On object creation a row is inserted for
 * each action whose policy supports object-level permissions. Its groups are then taken from the
 * caller when security is overridden, or copied from the global row otherwise. Global changes push
 * a group list to the rows of non-overridden objects, and object changes recompute one object's
 * rows. Every group list loses admin groups before mapping, and the shared `FlexCoreContext`
 * do-not-track flag is switched around writes and restored in `finally`.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.core.security.jdbc.GroupDBAccess;
import jaltenix.core.security.jdbc.entities.FlxPermissionDBRow;
import jaltenix.core.security.jdbc.generated.entities.FlxPermissionCriteria;
import jaltenix.core.security.jdbc.generated.entities.FlxPermissionGenDBRow;
import jaltenix.core.security.jdbc.generated.entities.FlxPermissionTableDef;
import jaltenix.core.security.pojo.FlxGroupDataObject;
import jaltenix.css.model.pojo.PermissionActionDataObject;
import jaltenix.css.model.security.ActionSecurityPolicy;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.css.model.security.CSSSecurityPolicy;
import jaltenix.css.model.security.ObjectSecurityPolicy;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ObjectLevelPermissionDBAccess extends AbstractCSSDBAccess {

	private static final String CLZ_NAM = ObjectLevelPermissionDBAccess.class.getName();

	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	/**
	 * Every query, insert and update below runs on the transaction handed to the superclass here.
	 */
	public ObjectLevelPermissionDBAccess(FlexTransaction pTxn) {
		super(pTxn);
	}

	/**
	 * The raw subquery keeps only rows whose object has SECURITY_OVERRIDDEN 'N' or null. Rows of
	 * overridden objects therefore keep their own groups during a global change. The two helpers
	 * below do the same for process definitions and plans.
	 */
	private void andObjectIdInSecurityNotOverriddenEnvironments(FlxPermissionCriteria permissionCrit) {
		permissionCrit.andWhereClause("OBJECT_ID IN (SELECT ENVIRONMENT_ID FROM CSS.ENVIRONMENT WHERE SECURITY_OVERRIDDEN='N' or SECURITY_OVERRIDDEN is null)");
	}

	private void andObjectIdInSecurityNotOverriddenProcessDefinitions(FlxPermissionCriteria permissionCrit) {
		permissionCrit.andWhereClause("OBJECT_ID IN (SELECT PROCESS_DEFINITION_ID FROM CSS.PROCESS_DEFINITION WHERE SECURITY_OVERRIDDEN='N' or SECURITY_OVERRIDDEN is null)");
	}

	private void andObjectIdInSecurityNotOverriddenPlans(FlxPermissionCriteria permissionCrit) {
		permissionCrit.andWhereClause("OBJECT_ID IN (SELECT PLAN_ID FROM CSS.CSS_PLAN WHERE SECURITY_OVERRIDDEN='N' or SECURITY_OVERRIDDEN is null)");
	}

	/**
	 * Writes `pGroupIds`, minus admin groups, to each matching object-level row of the type and
	 * action whose object is not overridden. Only ENVIRONMENT, PROCESS_DEFINITION and PLAN are
	 * handled.
	 */
	public void recalculateOnGlobalPermissionChange(CSSSecurityObjectType pSecurityObjectType, String pActionType, List<Long> pGroupIds) throws SQLException {
		final String methodName = "recalculateOnGlobalPermissionChange";

		LOG.logFinerEntering(methodName, pSecurityObjectType, pActionType, pGroupIds);

		// The prior flag is saved so the `finally` block restores it even when an exception is
		// thrown, including the one for unsupported types.
		String currentSetting = FlexCoreContext.singleton().getDoNotTrackPermissionChanges();
		try {
			FlexCoreContext.singleton().setDoNotTrackPermissionChanges("Y");

			FlxPermissionTableDef permissionDef = FlxPermissionDBRow.getTableDef();
			FlxPermissionCriteria permissionCrit = (FlxPermissionCriteria) permissionDef.createQueryCriteria();
			permissionCrit.andEqual(FlxPermissionDBRow.OBJECTTYPE_INDEX, pSecurityObjectType.name());
			permissionCrit.andEqual(FlxPermissionDBRow.ACTIONTYPE_INDEX, pActionType);

			// Only objects whose security is not overridden follow the global permissions,
			// so restrict to OBJECT_ID IN (objects where SECURITY_OVERRIDDEN is 'N' or null)
			if (pSecurityObjectType == CSSSecurityObjectType.ENVIRONMENT) {
				andObjectIdInSecurityNotOverriddenEnvironments(permissionCrit);
			} else if (pSecurityObjectType == CSSSecurityObjectType.PROCESS_DEFINITION) {
				andObjectIdInSecurityNotOverriddenProcessDefinitions(permissionCrit);
			} else if (pSecurityObjectType == CSSSecurityObjectType.PLAN) {
				andObjectIdInSecurityNotOverriddenPlans(permissionCrit);
			} else {
				// The throw happens before any query runs, so no row is touched for unsupported
				// types.
				throw new FlexFrameworkException(pSecurityObjectType + " Global Permissions not implemented.");
			}

			List<FlxPermissionDBRow> objectLevelPermRows = permissionDef.selectAll(getTransaction(), permissionCrit, -1);

			for (FlxPermissionDBRow objectLevelPermRow : objectLevelPermRows) {
				// `removeAdminGroups` strips admin ids from `pGroupIds` in place, so the caller's
				// list also loses them after the first row. If `pGroupIds` is null, each row gets
				// a fresh empty list.
				boolean updated = objectLevelPermRow.managePermissionGroupMappings(removeAdminGroups(pGroupIds));
				objectLevelPermRow.update(getTransaction(), updated);
			}
		} finally {
			FlexCoreContext.singleton().setDoNotTrackPermissionChanges(currentSetting);
		}

		LOG.logFinerExiting(methodName);
	}

	/**
	 * `pPermissions` must be non-null because it is iterated. `pSecurityOverridden` must be
	 * non-null because it is unboxed at the branch. The type must also have an entry in
	 * `GLOBAL_PERMISSIONS_MAP`, or the policy loop fails on null.
	 */
	public void calculateOnObjectCreation(CSSSecurityObjectType pSecurityObjectType, Long pObjectId, List<PermissionActionDataObject> pPermissions,
			Boolean pSecurityOverridden) throws SQLException {
		final String methodName = "calculateOnObjectCreation";

		LOG.logFinerEntering(methodName, pSecurityObjectType, pObjectId, pPermissions, pSecurityOverridden);

		// Null entries are skipped here and in the map below. The object type is stamped before
		// `autoAssignPermissions` sees the list.
		for (var action : pPermissions) {
			if (action != null) {
				action.setObjectType(pSecurityObjectType.name());
			}
		}
		autoAssignPermissions(pPermissions);

		List<FlxPermissionDBRow> objectLevelPermRows = new ArrayList<>();
		ObjectSecurityPolicy objectSecurityPolicy = CSSSecurityPolicy.GLOBAL_PERMISSIONS_MAP.get(pSecurityObjectType.name());
		// Actions whose policy lacks object-level support get no row. All rows are inserted before
		// any group mapping is applied.
		for (ActionSecurityPolicy actionPolicy : objectSecurityPolicy.getActionPolicyList()) {
			if (actionPolicy.isObjectLevelPermissionSupported()) {
				FlxPermissionDBRow permRow = FlxPermissionDBRow.getTableDef().createNewRow(getTransaction());
				permRow.setActionType(actionPolicy.getActionType());
				permRow.setObjectId(pObjectId);
				permRow.setObjectType(pSecurityObjectType.name());
				permRow.insert(getTransaction());

				objectLevelPermRows.add(permRow);
			}
		}

		// Overridden objects take the caller's groups with change tracking left as it was. A later
		// action with a duplicate type replaces the earlier one in the map. Rows with no matching
		// input action get no mapping call.
		if (pSecurityOverridden) {
			Map<String, PermissionActionDataObject> inputActionsMap = new HashMap<>();
			for (var action : pPermissions) {
				if (action != null) {
					inputActionsMap.put(action.getActionType(), action);
				}
			}
			for (FlxPermissionDBRow objectLevelPermRow : objectLevelPermRows) {
				PermissionActionDataObject currentAction = inputActionsMap.get(objectLevelPermRow.getActionType());
				if (currentAction != null) {
					objectLevelPermRow.managePermissionGroupMappings(removeAdminGroups(currentAction.getGroupIds()));
				}
			}
		} else {
			// Inherited objects copy each action's global groups, and tracking is turned off
			// because the change is derived rather than user-made.
			String currentSetting = FlexCoreContext.singleton().getDoNotTrackPermissionChanges();
			try {
				FlexCoreContext.singleton().setDoNotTrackPermissionChanges("Y");

				for (FlxPermissionDBRow objectLevelPermRow : objectLevelPermRows) {
					objectLevelPermRow.managePermissionGroupMappings(removeAdminGroups(getGlobalGroupIdsForAction(pSecurityObjectType, objectLevelPermRow.getActionType())));
				}
			} finally {
				FlexCoreContext.singleton().setDoNotTrackPermissionChanges(currentSetting);
			}
		}
		LOG.logFinerExiting(methodName);
	}

	/**
	 * Returns true if any row's mappings changed. Missing rows are created first, so every
	 * supported action ends up with a row. For example, with overridden true, input EXECUTE→[5,7]
	 * and admin group 7, the EXECUTE row gets [5]. An action absent from the input gets a null
	 * list, which becomes [].
	 */
	public boolean recalculateOnObjectPermissionChange(CSSSecurityObjectType pSecurityObjectType, Long pObjectId, List<PermissionActionDataObject> pPermissions, Boolean pSecurityOverridden)
			throws SQLException {
		final String methodName = "recalculateOnObjectPermissionChange";

		LOG.logFinerEntering(methodName, pSecurityObjectType, pObjectId, pPermissions, pSecurityOverridden);

		boolean permissionsChanged = false;

		// Map the input actions by action type for lookup below.
		Map<String, PermissionActionDataObject> inputActionsMap = new HashMap<>();
		for (var action : pPermissions) {
			if (action != null) {
				inputActionsMap.put(action.getActionType(), action);
				action.setObjectType(pSecurityObjectType.name());
			}
		}

		autoAssignPermissions(pPermissions);

		List<FlxPermissionDBRow> objectLevelPermRows = getObjectLevelPermissionRows(pSecurityObjectType, pObjectId, true);

		for (FlxPermissionDBRow objectLevelPermRow : objectLevelPermRows) {
			List<Long> groupIds = null;
			if (pSecurityOverridden) {
				PermissionActionDataObject currentAction = inputActionsMap.get(objectLevelPermRow.getActionType());
				if (currentAction != null) {
					groupIds = currentAction.getGroupIds();
				}
			} else {
				groupIds = getGlobalGroupIdsForAction(pSecurityObjectType, objectLevelPermRow.getActionType());
			}

			// The flag is set and restored per row. Overridden objects track changes ("N"), while
			// inherited ones do not ("Y").
			String currentSetting = FlexCoreContext.singleton().getDoNotTrackPermissionChanges();
			try {
				FlexCoreContext.singleton().setDoNotTrackPermissionChanges(pSecurityOverridden ? "N" : "Y");

				boolean updated = objectLevelPermRow.managePermissionGroupMappings(removeAdminGroups(groupIds));
				// `updated` is computed before the OR, so every row is still processed after the
				// first change.
				permissionsChanged = permissionsChanged || updated;
				// Only existing rows that changed are force-updated; rows just created by
				// `getObjectLevelPermissionRows` are skipped.
				if (!objectLevelPermRow.isNew() && updated) {
					objectLevelPermRow.forceUpdate(getTransaction());
				}
			} finally {
				FlexCoreContext.singleton().setDoNotTrackPermissionChanges(currentSetting);
			}
		}

		LOG.logFinerExiting(methodName, permissionsChanged);
		return permissionsChanged;
	}

	/**
	 * Returns an empty list when no global row exists for the type and action, so callers never
	 * get null from here.
	 */
	public List<Long> getGlobalGroupIdsForAction(CSSSecurityObjectType pSecurityObjectType, String pActionType) throws SQLException {
		final String methodName = "getGlobalGroupIdsForAction";

		LOG.logFinerEntering(methodName, pSecurityObjectType, pActionType);

		List<Long> groupIds = new ArrayList<>();

		FlxPermissionTableDef permissionDef = FlxPermissionDBRow.getTableDef();
		FlexDBQueryCriteria permissionCrit = permissionDef.createQueryCriteria();
		permissionCrit.andEqual(FlxPermissionDBRow.OBJECTTYPE_INDEX, pSecurityObjectType.name());
		permissionCrit.andEqual(FlxPermissionDBRow.ACTIONTYPE_INDEX, pActionType);
		permissionCrit.andEqual(FlxPermissionDBRow.OBJECTID_INDEX, -1L);
		FlxPermissionDBRow globalPermRow = permissionDef.selectOne(getTransaction(), permissionCrit, permissionDef.createOrderByCriteria());
		if (globalPermRow != null) {
			groupIds = globalPermRow.getMappedGroupIds();
		}

		LOG.logFinerExiting(methodName, groupIds);

		return groupIds;
	}

	/**
	 * Read-only: missing rows are not created. Every action in the policy gets an entry, including
	 * actions without object-level support. Those come back with an empty group list and no
	 * permission id.
	 */
	public Map<String, PermissionActionDataObject> getObjectLevelPermissionsForObjectType(CSSSecurityObjectType pSecurityObjectType, Long pObjectId) throws SQLException {
		final String methodName = "getObjectLevelPermissionsForObjectType";

		LOG.logFinerEntering(methodName, pSecurityObjectType, pObjectId);

		List<FlxPermissionDBRow> objectLevelPermRows = getObjectLevelPermissionRows(pSecurityObjectType, pObjectId, false);
		// `Collectors.toMap` throws `IllegalStateException` if two rows share an action type for
		// this object.
		Map<String, FlxPermissionDBRow> map = objectLevelPermRows.stream().collect(Collectors.toMap(FlxPermissionGenDBRow::getActionType, Function.identity()));
		ObjectSecurityPolicy objectPolicy = CSSSecurityPolicy.GLOBAL_PERMISSIONS_MAP.get(pSecurityObjectType.name());

		Map<String, PermissionActionDataObject> permissionsByAction = new HashMap<>();
		for (ActionSecurityPolicy actionPolicy : objectPolicy.getActionPolicyList()) {
			FlxPermissionDBRow permissionDBRow = map.get(actionPolicy.getActionType());
			// Even if no object level permission row exists,
			// the action is built from the object and action policies
			PermissionActionDataObject actionObject = new PermissionActionDataObject();
			actionObject.setObjectType(objectPolicy.getObjectType());
			actionObject.setObjectDisplayName(objectPolicy.getObjectDisplayName());

			if (permissionDBRow != null) {
				actionObject.setGroupIds(permissionDBRow.getMappedGroupIds());
				actionObject.setPermissionId(permissionDBRow.getPermissionId());
			} else {
				actionObject.setGroupIds(new ArrayList<Long>());
			}
			actionObject.setObjectId(pObjectId);

			actionObject.setActionType(actionPolicy.getActionType());
			actionObject.setActionDisplayName(actionPolicy.getActionDisplayName());
			actionObject.setActionDescription(actionPolicy.getDescription());

			permissionsByAction.put(actionObject.getActionType(), actionObject);
		}

		LOG.logFinerExiting(methodName, permissionsByAction);
		return permissionsByAction;
	}

	/**
	 * Selects this object's rows for the action types that support object-level permissions. When
	 * `pCreateMissingPerms` is true, it inserts and appends a row for each such type that has
	 * none, so the returned list then has one row per supported type.
	 */
	private List<FlxPermissionDBRow> getObjectLevelPermissionRows(CSSSecurityObjectType pSecurityObjectType, Long pObjectId, boolean pCreateMissingPerms) throws SQLException {
		List<String> actionTypes = CSSSecurityPolicy.GLOBAL_PERMISSIONS_MAP.get(pSecurityObjectType.name()).getActionPolicyList().stream()
				.filter(ActionSecurityPolicy::isObjectLevelPermissionSupported).map(ActionSecurityPolicy::getActionType).toList();

		// Find from DB. Not every action may have a row for the object.
		FlexDBQueryCriteria permissionCrit = FlxPermissionDBRow.getTableDef().createQueryCriteria();
		permissionCrit.andEqual(FlxPermissionDBRow.OBJECTTYPE_INDEX, pSecurityObjectType.name());
		// The action-type list is copied into a new list and passed as the single element of the
		// value array.
		permissionCrit.andIN(FlxPermissionDBRow.ACTIONTYPE_INDEX, new Object[] { new ArrayList<>(actionTypes) });
		permissionCrit.andEqual(FlxPermissionDBRow.OBJECTID_INDEX, pObjectId);
		List<FlxPermissionDBRow> objectLevelPermRows = FlxPermissionDBRow.getTableDef().selectAll(getTransaction(), permissionCrit, -1);

		if (pCreateMissingPerms) {
			// Since some rows may be missing, find missing rows and create
			Map<String, FlxPermissionDBRow> map = objectLevelPermRows.stream().collect(Collectors.toMap(FlxPermissionGenDBRow::getActionType, Function.identity()));
			for (String actionType : actionTypes) {
				if (!map.containsKey(actionType)) {
					FlxPermissionDBRow permRow = FlxPermissionDBRow.getTableDef().createNewRow(getTransaction());
					permRow.setActionType(actionType);
					permRow.setObjectId(pObjectId);
					permRow.setObjectType(pSecurityObjectType.name());
					// New rows join the returned list so callers map groups on them in the same
					// pass.
					objectLevelPermRows.add(permRow);
					permRow.insert(getTransaction());
				}
			}
		}

		return objectLevelPermRows;
	}

	/**
	 * A null input becomes a new empty list, so the result is never null. Admin groups are looked
	 * up on every call and removed in place from the given list, every occurrence included. For
	 * example, [3,7,7,9] with admin group 7 becomes [3,9], and that same list object is returned.
	 */
	private List<Long> removeAdminGroups(List<Long> pGroupIds) throws SQLException {
		if (pGroupIds == null) {
			pGroupIds = new ArrayList<>();
		}
		GroupDBAccess dbAccess = new GroupDBAccess(getTransaction());
		List<Long> adminGroupIds = (dbAccess.getAdminGroups().stream().map(FlxGroupDataObject::getGroupId).toList());
		pGroupIds.removeAll(adminGroupIds);
		return pGroupIds;
	}

}
