package jaltenix.core.security.shiro.realm;

import jaltenix.core.security.shiro.permission.FlexGroupsPermission;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;

/**
 * Resolves permissions based on the Shiro Realm.
 */
public class FlexShiroRealmPermissionResolver {
	/**
	 * The class name used by Java logger.
	 */
	static final private String CLZ_NAM = FlexShiroRealmPermissionResolver.class.getName();
	/**
	 * Java logger.
	 */
	static private final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	/**
	 * Get Flex permissions for Shiro session.
	 * @param pAuthorizationInfo The Shiro authorization info.
	 * @param pRealm The authorizing realm.
	 * @return The set of Flex permissions.
	 */
	public Collection<Permission> getPermissions(AuthorizationInfo pAuthorizationInfo, AuthorizingRealm pRealm) {

		String methodName = "getPermissions" ;
		
		if( pAuthorizationInfo != null ) {
			// The cast assumes the realm always supplies a SimpleAuthorizationInfo; any other
			// AuthorizationInfo fails with ClassCastException.
			SimpleAuthorizationInfo authInfo = (SimpleAuthorizationInfo)pAuthorizationInfo;
			Set<Permission> objectPermissions = authInfo.getObjectPermissions();
			// Permissions are built only once per authorization info. Later calls return the
			// stored set.
			if( FlexCommonUtils.isEmpty(objectPermissions) ) {
				objectPermissions = new HashSet<Permission>();
				FlexGroupsPermission permission = new FlexGroupsPermission();
				if( authInfo.getRoles() != null ) {
					// Every role becomes one entry of a single FlexGroupsPermission, so the set
					// holds exactly one permission. Null roles give an empty group list.
					permission.setFlexGroups( new ArrayList<String>( authInfo.getRoles() ) );
				} else {
					permission.setFlexGroups( new ArrayList<String>() );
				}
				LOG.logInfo(methodName, "Permission {0} on {1}", new Object[]{permission, pRealm});
				objectPermissions.add( permission );   
				// Store the permissions as a read only set
				authInfo.setObjectPermissions( Collections.unmodifiableSet(objectPermissions) );
			}
			// On the first call this returns the modifiable set that was wrapped, not the
			// unmodifiable view that was stored.
			return objectPermissions ;
		} else {
			return Collections.emptySet();
		}
	}
}
