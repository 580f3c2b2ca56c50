package jaltenix.core.security.shiro;

import jaltenix.core.security.shiro.realm.FlexExternalRealm;
import jaltenix.core.security.shiro.realm.FlexJdbcRealm;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.ModularRealmAuthorizer;
import org.apache.shiro.mgt.AuthorizingSecurityManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.subject.Subject;

/**
 * Queries the roles that the realms of the current security manager return
 * for the current user.
 */
public class FlexShiroIntegration
{
    private static final String CLZ_NAM = FlexShiroIntegration.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public FlexShiroIntegration()
    {
    }

    /**
     * Collects the roles that FlexExternalRealm realms report for the current subject. Returns a
     * new HashSet, so a role reported by several realms appears once and order is not kept.
     * Returns an empty set when no such realm exists or none reports roles.
     */
    public Collection <String> getUserExternalFlexGroups()
    {
        final String methodName = "getUserExternalFlexGroups";
        LOG.logFinestEntering(methodName);

        final Set <String> userExternalGroups = new HashSet <>();
        // Both casts throw ClassCastException if the security manager is not an
        // AuthorizingSecurityManager or its authorizer is not a ModularRealmAuthorizer.
        AuthorizingSecurityManager securityManager = (AuthorizingSecurityManager) SecurityUtils.getSecurityManager();
        // Retrieve the list of realms that participate in the current security manager
        ModularRealmAuthorizer realmAuthorizer = (ModularRealmAuthorizer) securityManager.getAuthorizer();

        // Get the current subject, which holds its identity (login) and related permissions and roles
        Subject currentUser = SecurityUtils.getSubject();

        for (Realm realm : realmAuthorizer.getRealms())
        {
            // Iterate on each active realm and retrieve the authorization info
            // that will be added to the list of external groups
            AuthorizationInfo authorizationInfo = null;
            // Realms of any other type leave authorizationInfo null and add nothing.
            if (realm instanceof FlexExternalRealm)
            {
                authorizationInfo = ((FlexExternalRealm) realm).getAuthorizationInfo(currentUser.getPrincipals());
            }
            // A realm may return info with null roles, so both checks are needed before addAll.
            if (authorizationInfo != null && authorizationInfo.getRoles() != null)
            {
                userExternalGroups.addAll(authorizationInfo.getRoles());
            }
        }

        LOG.logFinestExiting(methodName, userExternalGroups);
        return userExternalGroups;
    }

    /**
     * This method retrieves the list of roles returned by the realms that participate in the
     * current security manager.
     * 
     * @return a collection of all external and internal flex groups
     */
    public Collection <String> getUserExternalAndInternalFlexGroups()
    {
        final String methodName = "getUserExternalAndInternalFlexGroups";
        LOG.logFinestEntering(methodName);

        final Set <String> userExternalAndInternalGroups = new HashSet <>();
        AuthorizingSecurityManager securityManager = (AuthorizingSecurityManager) SecurityUtils.getSecurityManager();

        // Get the list of realms that participate in the current security manager
        ModularRealmAuthorizer realmAuthorizer = (ModularRealmAuthorizer) securityManager.getAuthorizer();

        // Get the current subject, which holds its identity (login) and related permissions and roles
        Subject currentUser = SecurityUtils.getSubject();

        // Same as the external-only method, but FlexJdbcRealm roles are also included. The
        // FlexExternalRealm check comes first, so a realm matching both types is queried once,
        // through that branch.
        for (Realm realm : realmAuthorizer.getRealms())
        {
            // Iterate on each active realm and retrieve the authorization info
            // that will be added to the list of groups
            AuthorizationInfo authorizationInfo = null;
            if (realm instanceof FlexExternalRealm)
            {
                authorizationInfo = ((FlexExternalRealm) realm).getAuthorizationInfo(currentUser.getPrincipals());
            }
            else if (realm instanceof FlexJdbcRealm)
            {
                authorizationInfo = ((FlexJdbcRealm) realm).getAuthorizationInfo(currentUser.getPrincipals());
            }

            if (authorizationInfo != null && authorizationInfo.getRoles() != null)
            {
                userExternalAndInternalGroups.addAll(authorizationInfo.getRoles());
            }
        }

        LOG.logFinestExiting(methodName, userExternalAndInternalGroups);
        return userExternalAndInternalGroups;
    }
}
