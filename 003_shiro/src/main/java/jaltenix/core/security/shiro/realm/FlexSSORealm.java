/*
 * Extends the pac4j Shiro realm so that SSO logins keep pac4j's authentication, API tokens are
 * checked against the database, and roles come from the database rather than from the SSO
 * provider. Authentication picks a path by token type: a FlexAPIToken goes to a resolver built on
 * the data source and realm name, and any other supported token goes to pac4j. When role mapping
 * is on, authorization gathers the pac4j profile attributes and reads group names from one
 * configured attribute or from four default ones. It then maps them to active application groups
 * through a fixed SQL query keyed by the realm id. Username/password tokens are never accepted.
 */
package jaltenix.core.security.shiro.realm;

import jaltenix.core.security.shiro.token.FlexAPIToken;
import jaltenix.core.security.shiro.token.FlexAPITokenAuthenticationInfo;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import io.buji.pac4j.realm.Pac4jRealm;
import io.buji.pac4j.subject.Pac4jPrincipal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.subject.PrincipalCollection;
import org.pac4j.core.profile.UserProfile;

/**
 * This class acts as an extension of pac4j realm. pac4j realm itself extends Shiro's AuthorizingRealm.
 * This architecture allows us to look into internal Jaltenix DB to look for user group mapping, if SSO
 * does not support it.
 */
public class FlexSSORealm extends Pac4jRealm implements FlexExternalRealm {
    /** Helper variables for logging & logger */
    private static final String    CLZ_NAM = FlexSSORealm.class.getName();
    private static final FlexLogger LOG     = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Selects active application group names mapped to external group names for one realm, with
     * the realm id as the single parameter. It ends after IN, so the name list has to be appended
     * before it can run, and the stored external name is compared upper-cased.
     */
    private static final String    MAPPED_GROUPS_QUERY = "SELECT G.GROUP_NAME FROM ff.flx_group G, FF.FLX_REALM_GROUP FRG, FF.FLX_REALM_GROUP_MAP FRGM WHERE G.IS_ACTIVE ='Y' AND  G.GROUP_ID = FRGM.FD_GROUP_ID AND FRGM.REALM_GROUP_ID = FRG.REALM_GROUP_ID AND FRG.REALM_ID = ? AND (1,UPPER(FRG.GROUP_NAME)) IN ";
    /** Instance Variables */
    private Long                realmId;
    /**
     * Used to build the API token resolver; toString shows the realm id instead.
     */
    private String              realmName;
    /**
     * When set, this is the only profile attribute read for groups; when empty, four default names
     * are read instead.
     */
    private String              groupAttributeName;
    /**
     * A null value counts as disabled.
     */
    private Boolean             enableRoleMapping;
    /**
     * Shared by API token resolution and group mapping.
     */
    protected DataSource        dataSource;
    
    public void setDataSource(DataSource pDataSource) {
       this.dataSource = pDataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
    
    public void setGroupAttributeName(String pGroupAttributeName) {
        this.groupAttributeName = pGroupAttributeName;
    }

    public String getGroupAttributeName() {
        return groupAttributeName;
    }
    

    /**
     * Overrides the Shiro super method to allow for additional checking of user during
     * authentication. This is where the APIToken will get checked against Internal DB.
     */
    @Override 
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken pAuthenticationToken) throws AuthenticationException {
        String methodName = "doGetAuthenticationInfo";
        LOG.logFinerEntering(methodName,new Object[] {pAuthenticationToken});
        
        AuthenticationInfo authInfo;
        
        try {
            // A FlexAPIToken never reaches pac4j; every other token goes to the pac4j realm.
            if (pAuthenticationToken instanceof FlexAPIToken) {
                authInfo = doGetFlexAPITokenAuthenticationInfo(pAuthenticationToken);
            } else {
                authInfo = super.doGetAuthenticationInfo(pAuthenticationToken);
            }
        } catch (AuthenticationException ae) {
            // Authentication failures are logged with the token and rethrown unchanged; other
            // exception types pass through without this log line.
            LOG.logWarning(methodName, "Authentication failed in SSO realm for " + pAuthenticationToken + " - " + ae);
            throw(ae);
        }

        LOG.logFinerExiting(methodName, authInfo);
        return authInfo;
    }
        
    /**
     * A new FlexShiroRealmPermissionResolver is built on each call and given the authorization
     * info and this realm.
     */
    protected Collection<Permission> getPermissions(AuthorizationInfo pAuthorizationInfo) {
        return new FlexShiroRealmPermissionResolver().getPermissions(pAuthorizationInfo, this);
    }
    
    /**
     * Turns one attribute value into a list of strings. A missing attribute gives an empty list.
     * Any other type, including a single String, is logged as severe and also gives an empty list.
     */
    private List<String> groupsFromAttribute(String attributeName, Map<String, Object> attributes) {
        String  methodName = "groupsFromAttribute";
        LOG.logFineEntering(methodName, new Object[] { attributeName});

        Object attributeValue = attributes.getOrDefault(attributeName, null);
        LOG.logFinest(methodName, "The value of attribute {0} is {1}.", new Object[] {attributeName, attributeValue});
        List<String> groups = new ArrayList<>();
        if (attributeValue != null) {
            // Collection elements are converted by concatenation, so a null element becomes the
            // text "null".
            if (attributeValue instanceof java.util.Collection) {
                Collection collection = (Collection) attributeValue;
                for (Object element : collection) {
                    groups.add("" + element);
                }
            } else if (attributeValue instanceof String[]) {
                String[] stringArray = (String[])attributeValue;
                Collections.addAll(groups, stringArray);
            } else if (attributeValue instanceof Object[]) {
                Object[] objectArray = (Object[])attributeValue;
                for (Object element : objectArray) {
                    groups.add("" + element);
                }
            } else {
                LOG.logSevere(methodName, "Unable to determine what to do with attribute {0}, which seems to be Type {1}",
                        new Object[] {attributeValue, attributeValue.getClass()});
            }
        }      
        LOG.logFineExiting(methodName, groups);
        return groups;
    }
    
    /**
     * Uses the configured getRealmName(), whereas the LDAP realm passes Shiro's getName().
     */
    protected FlexAPITokenAuthenticationInfo doGetFlexAPITokenAuthenticationInfo(AuthenticationToken pToken) {
        return new FlexAPITokenAuthenticationInfoResolver(getDataSource(), getRealmName())
                .getFlexAPITokenAuthenticationInfo(pToken);
    }
    
    /**
     * Makes the superclass method public without changing what it does.
     */
    public AuthorizationInfo getAuthorizationInfo(PrincipalCollection pPrincipalCollection) {
        return super.getAuthorizationInfo(pPrincipalCollection);
    }
    
    @Override 
    public boolean supports(AuthenticationToken pToken) {
        // Username/password tokens are rejected even if pac4j would accept them; FlexAPIToken is
        // accepted; any other non-null token is left to pac4j.
        return (pToken != null) && !(pToken instanceof UsernamePasswordToken)
            && ((pToken instanceof FlexAPIToken) || super.supports(pToken));                
    }
    
    @Override
    public void setEnableRoleMapping(Boolean pEnableRoleMapping) {
        this.enableRoleMapping = pEnableRoleMapping;
    }

    @Override
    public Boolean getEnableRoleMapping() {
        return this.enableRoleMapping;
    }
    
    @Override
    public void setId(Long realmId) {
        this.realmId = realmId;
    }

    @Override
    public Long getId() {
        return this.realmId;
    }

    @Override
    public void setRealmName(String pRealmName) {
        this.realmName = pRealmName;
    }

    @Override
    public String getRealmName() {
        return realmName;
    }
    
    /**
     * Never returns null: when role mapping is off or there is no pac4j principal, it returns an
     * empty SimpleAuthorizationInfo with no roles.
     */
    public AuthorizationInfo doGetAuthorizationInfo( PrincipalCollection pPrincipals ) {
        String methodName = "doGetAuthorizationInfo";
        
        LOG.logFinerEntering(methodName, new Object[] { pPrincipals });
        
        if ((getEnableRoleMapping() != null) && getEnableRoleMapping()) {
            List<String> unmappedGroups = new ArrayList<>();
            Pac4jPrincipal primaryPrincipal = pPrincipals.oneByType(Pac4jPrincipal.class);
          
            if (primaryPrincipal != null) {
                List<UserProfile> profiles = primaryPrincipal.getProfiles();
                Map<String, Object> attributes = new HashMap<>();
                
                // Attributes from all profiles are merged into one map, and a key in a later
                // profile overwrites the same key from an earlier one.
                for (UserProfile profile : profiles) {
                    if(profile != null) {
                        attributes.putAll(profile.getAttributes());
                    }
                }

                String theirAttributeName = getGroupAttributeName();
                // Example: with the attribute name set to memberships, only that attribute is
                // read. With it empty, groups, roles and the two claim URIs are all read and
                // appended in that order, so the same name found under two of them appears twice
                // in the list.
                if (FlexCommonUtils.isNotEmpty(theirAttributeName)) {
                    LOG.logInfo(methodName, "Using attribute name {0} to look for groups mapped to this SSO login.",
                            new Object[]{theirAttributeName});
                    unmappedGroups.addAll(groupsFromAttribute(theirAttributeName, attributes));
                } else {
                    LOG.logFine(methodName, "No Group Mapping Attribute supplied. Using default group attribute names for this SSO login.");
                    unmappedGroups.addAll(groupsFromAttribute("groups", attributes));
                    unmappedGroups.addAll(groupsFromAttribute("roles", attributes));
                    unmappedGroups.addAll(groupsFromAttribute("http://schemas.microsoft.com/ws/2008/06/identity/claims/role", attributes));
                    unmappedGroups.addAll(groupsFromAttribute("http://schemas.microsoft.com/ws/2008/06/identity/claims/groups", attributes));
                }

                // Mapping always uses this realm's id and the fixed query, so groupAttributeName
                // changes only which values are read, not how they are mapped.
                Set<String> mappedGroups = new FlexShiroRealmGroupResolver(
                        getDataSource(), MAPPED_GROUPS_QUERY).resolveFlexGroupsForExternalGroups(getId(), unmappedGroups);
                LOG.logFinerExiting(methodName, mappedGroups);
                return new SimpleAuthorizationInfo(mappedGroups);
            } else {
                LOG.logFinerExiting(methodName, "No Pac4jPrincipal was found. This is probably an internal user.");
            }
        } else {
            LOG.logFinerExiting(methodName, "Group Mapping is not enabled.");
        }
        
        return new SimpleAuthorizationInfo();
    }
    
    @Override
    public String toString() {
        // Example: realm id 7 gives "FlexSSORealm - (7)"; the id is shown, not the realm name.
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" - (");
        sb.append(realmId);
        sb.append(")");
                
        return sb.toString();
    }
}
