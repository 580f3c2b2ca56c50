/*
 * A Shiro permission that holds a list of group names and implies another permission when the
 * consolidated permissions of any one group, looked up through the security manager factory
 * singleton, imply it.
 */
package jaltenix.core.security.shiro.permission;

import jaltenix.core.services.security.FlexSecurityManagerFactory;
import jaltenix.core.services.security.FlexShiroConsolidatedPermissions;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.authz.Permission;

public class FlexGroupsPermission implements Permission {
	
	private List<String> mFlexGroups = new ArrayList<>();
	
	public void setFlexGroups (List<String> pGroups) {
		// Stores the caller's list reference itself; a null list makes implies return false.
		mFlexGroups = pGroups;
	}

	public boolean implies(Permission pPermission) {
		if(mFlexGroups != null) {
			for (String groupName: mFlexGroups) {
				FlexShiroConsolidatedPermissions groupPermissions = FlexSecurityManagerFactory.getInstance().getGroupPermissions(groupName);
				if (groupPermissions.implies(pPermission))
					return true;
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return super.toString() + " " + mFlexGroups;
	}
}
