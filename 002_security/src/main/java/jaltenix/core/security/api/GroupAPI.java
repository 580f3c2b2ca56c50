/*
 * Read-only entry points to groups, group memberships and permissions. Each method passes its
 * criteria, page input or id and name lists straight to a GroupDBAccess bound to a new
 * transaction. Every method first checks read access on the group object type, then opens the
 * transaction and delegates. None of them commits, since nothing is written. Exceptions from the
 * data access layer go through handleException, so unchecked ones reach the caller unchanged and
 * checked ones are wrapped.
 */
package jaltenix.core.security.api;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.jdbc.GroupDBAccess;
import jaltenix.core.security.pojo.FlxGroupDataObject;
import jaltenix.core.security.pojo.FlxPermissionDataObject;
import jaltenix.core.security.pojo.FlxUserGroupDataObject;
import jaltenix.core.services.security.FlexAccessChecker;

import java.util.List;

/**
 * Reads the groups of this application, their members and permissions; needs read access on GROUP.
 */
public class GroupAPI extends FlexCoreSecurityServicesAPI {

	public PaginatedResponse<FlxGroupDataObject> getGroupsByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria,
			FlexPageInput pPageInput) {
		// The access check comes before the transaction, so it is made before any repository work.
		FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_GROUP);
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("getGroupsByQueryAndOrderCriteria")) {
			// The result is computed inside the try, before close ends the transaction
			// uncommitted.
			return new GroupDBAccess(transaction).getGroupsByQueryAndOrderCriteria(pQueryCriteria, pOrderByCriteria, pPageInput);
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	public List<FlxGroupDataObject> getGroupsIN(List<Long> pGroupIds) {
		FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_GROUP);
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("getGroupsIN")) {
			// Ids and names are passed on as given; how empty or null lists are handled is decided
			// by GroupDBAccess.
			return new GroupDBAccess(transaction).getGroupsIN(pGroupIds);
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	public List<FlxGroupDataObject> getGroupsINNames(List<String> pGroupNames) {
		FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_GROUP);
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("getGroupsINNames")) {
			return new GroupDBAccess(transaction).getGroupsINNames(pGroupNames);
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * Memberships of users in groups.
	 */
	public PaginatedResponse<FlxUserGroupDataObject> getGroupMembersByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria,
			FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput) {
		FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_GROUP);
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("getGroupMembersByQueryAndOrderCriteria")) {
			return new GroupDBAccess(transaction).getGroupMembersByQueryAndOrderCriteria(pQueryCriteria, pOrderByCriteria, pPageInput);
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	public List<FlxPermissionDataObject> getPermissionsIN(List<Long> pPermissionIds) {
		// Permissions are gated by the group read check as well, not by a permission object type.
		FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_GROUP);
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("getPermissionsIN")) {
			return new GroupDBAccess(transaction).getPermissionsIN(pPermissionIds);
		} catch (Exception e) {
			throw handleException(e);
		}
	}
}
