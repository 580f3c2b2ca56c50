/*
 * Authenticates users against an LDAP directory through Shiro's JNDI realm, and can also map their
 * directory groups to application groups. For a username/password token, it searches the directory
 * as the configured system user with the user search filter and requires exactly one match. It
 * then checks the password by binding as that entry's full DN. For a FlexAPIToken, it checks the
 * token through a database resolver and skips the bind. On the password path the returned
 * principals start with the username, followed by any givenName, sn and mail attributes.
 * Authorization reads that username back, searches again for memberOf values and turns them into
 * group names through the configured SQL groups query on the data source.
 */
package jaltenix.core.security.shiro.realm;

import jaltenix.core.security.shiro.token.FlexAPIToken;
import jaltenix.core.security.shiro.token.FlexAPITokenAuthenticationInfo;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;
import javax.sql.DataSource;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.ldap.JndiLdapRealm;
import org.apache.shiro.realm.ldap.LdapContextFactory;
import org.apache.shiro.realm.ldap.LdapUtils;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.util.CollectionUtils;

/** 
 * This class is used to connect to a Directory Server (LDAP) type external realm for authenticating a user.
 */
public class FlexLDAPRealm extends JndiLdapRealm implements FlexDirectoryServerRealm {
    private static final String CLZ_NAM = FlexLDAPRealm.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Configured display name, used only in toString and log messages; Shiro's getName() is what
     * keys the principals and the token resolver.
     */
    private String realmName;  
    /**
     * JNDI search filter; the username is passed as search argument 0, so the filter refers to it
     * as {0} rather than having it concatenated in.
     */
    private String userSearchFilter;
    /**
     * Only Boolean.TRUE turns on the group lookup during authorization; null counts as off.
     */
    private Boolean enableRoleMapping;
    /**
     * Base DN for both the login search and the group search; it also appears in the not-found and
     * multiple-user error messages.
     */
    private String userSearchBase;
    /**
     * Realm id handed to the group resolver when mapping directory groups.
     */
    private Long id;

    /**
     * Shared by API token validation and group resolution.
     */
    protected DataSource dataSource;
    /**
     * SQL handed unchanged to FlexShiroRealmGroupResolver for group mapping.
     */
    private String groupsQuery;
    
    public void setId(Long pId) {
        this.id = pId;
    }

    public Long getId() {
        return this.id;
    }
    
    public void setEnableRoleMapping(Boolean pEnableRoleMapping) {
        enableRoleMapping = pEnableRoleMapping;
    }

    public Boolean getEnableRoleMapping() {
        return enableRoleMapping;
    }

    public void setUserSearchFilter(String pUserSearchFilter) {
        userSearchFilter = pUserSearchFilter;
    }

    public String getUserSearchFilter() {
        return userSearchFilter;
    }

    public void setRealmName(String pRealmName) {
        realmName = pRealmName;
    }

    public String getRealmName() {
        return realmName;
    }
    
    public void setDataSource(DataSource pDataSource) {
       this.dataSource = pDataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
    
    public void setGroupsQuery(String pGroupsQuery){
        this.groupsQuery = pGroupsQuery;
    }
    
    public String getGroupsQuery(){
        return groupsQuery;
    }

    /**
     * Called by JndiLdapRealm when it builds authorization; the result may be null when role
     * mapping is off or no username is recorded for this realm.
     */
    @Override
    protected AuthorizationInfo queryForAuthorizationInfo(PrincipalCollection pPrincipals, LdapContextFactory pLdapContextFactory) throws NamingException {
        String methodName = "queryForAuthorizationInfo";
        LOG.logFinestEntering(methodName, new Object[] { pPrincipals, pLdapContextFactory });
        
        AuthorizationInfo authorizationInfo = getAuthorizationInfoInternal(pPrincipals, pLdapContextFactory);

        LOG.logFinestExiting(methodName, authorizationInfo);
        return authorizationInfo;
    }

    /**
     * Entry point from JndiLdapRealm for login; the result is null when the token's username is
     * empty.
     */
    @Override
    protected AuthenticationInfo queryForAuthenticationInfo(AuthenticationToken pToken, LdapContextFactory pLdapContextFactory) throws NamingException {
        String methodName = "queryForAuthenticationInfo";
        LOG.logFinestEntering(methodName, new Object[] { pToken, pLdapContextFactory });

        AuthenticationInfo authInfo = getAuthenticationInfoInternal(pToken, pLdapContextFactory);
        
        LOG.logFinestExiting(methodName, authInfo);
        return authInfo;
    }
    @Override
    public void setUserSearchBase(String pUserSearchBase) {
        userSearchBase = pUserSearchBase;
    }

    @Override
    public String getUserSearchBase() {
        return userSearchBase;
    }
    
    /**
     * Widens the superclass's protected method to public without changing what it does.
     */
    @Override
    public AuthorizationInfo getAuthorizationInfo(PrincipalCollection pPrincipals) {
        return super.getAuthorizationInfo(pPrincipals);
    }
    
    /**
     * Example: a realm named Corp gives "FlexLDAPRealm - (Corp)"; a null name prints as "null".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" - (");
        sb.append(realmName);
        sb.append(")");
        
        return sb.toString();
    }
    
    /**
     * A new FlexShiroRealmPermissionResolver is built on each call and given both the
     * authorization info and this realm.
     */
    protected Collection<Permission> getPermissions(AuthorizationInfo pAuthorizationInfo) {
        return new FlexShiroRealmPermissionResolver().getPermissions(pAuthorizationInfo, this);
    }
    
    /**
     * Accepts FlexAPIToken in addition to whatever the JNDI realm itself accepts; a null token is
     * always rejected.
     */
    @Override 
    public boolean supports(AuthenticationToken pToken) {
        return (pToken != null) && ((pToken instanceof FlexAPIToken) || super.supports(pToken));
    }
    
    /**
     * Password path: search, then bind. API token path: database check, then search, with no bind.
     * Throws RuntimeException when the user is missing or matched more than once, and passes on
     * NamingException from the directory.
     */
    private AuthenticationInfo getAuthenticationInfoInternal(AuthenticationToken pToken, LdapContextFactory pLdapContextFactory) throws NamingException {
        
        String methodName = "getAuthenticationInfoInternal";
        String username = null;
                
        char[] password = null;
        AuthenticationInfo authInfo = null;
        // The token type decides the whole path; any token that is not a FlexAPIToken is cast to
        // UsernamePasswordToken, the default token class the JNDI realm supports.
        if(pToken instanceof FlexAPIToken){
            username = ((FlexAPIToken)pToken).getUsername();
            // Validation runs before any directory access and its return value is not kept, so
            // only an exception from the resolver stops the login at this point.
            validateAPIToken((FlexAPIToken)pToken);
        }
        else{
            username = ((UsernamePasswordToken)pToken).getUsername();
            password = ((UsernamePasswordToken)pToken).getPassword();
        }
        
        SimplePrincipalCollection principals = null; 
        // An empty username skips all directory work, and the method returns null.
        if(FlexCommonUtils.isNotEmpty(username)) {
            LdapContext systemContext = null;
            try {
                String userFullName = null;
                LOG.logFinest(methodName, "Connect to directory server using System User.");
                // The lookup binds as the configured system user, not the caller, so the entry can
                // be found before the password is checked.
                systemContext = pLdapContextFactory.getSystemLdapContext();
                LOG.logFinest(methodName, "Successfully connected to directory server using System User.");
            
                SearchControls searchControls = new SearchControls();
                searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                
                // Only these attributes come back; cn is requested but not read below.
                String[] returningAttributes = { "cn", "sn", "givenName", "mail" };
                searchControls.setReturningAttributes(returningAttributes);
                
                // The username fills {0} in the filter, and JNDI encodes argument values; for
                // example, filter (uid={0}) with user jdoe searches (uid=jdoe).
                Object[] searchArguments = new Object[] { username };
                LOG.logFinest(methodName, "Search directory server for user {0}.",new Object[] { username });
                NamingEnumeration answer = systemContext.search(getUserSearchBase(), getUserSearchFilter(), searchArguments, searchControls);
                LOG.logFinest(methodName, "Succesfully searched directory server for user {0}.",new Object[] { username });
                
                // Enforces exactly one match: the first result sets userFullName, and any second
                // result hits the check just inside the loop and throws before it is read.
                while (answer.hasMoreElements()) {
                    if(userFullName != null) {
                        String msg = "Multiple User found for [" + username + "] in " + getUserSearchBase();
                        LOG.logWarning(methodName, msg);
                        throw new RuntimeException(msg);
                    }
                    SearchResult sr = (SearchResult)answer.next();
                    // getNameInNamespace gives the full DN, which the bind below needs instead of
                    // the name relative to the search base.
                    userFullName = sr.getNameInNamespace();                    
                    LOG.logInfo(methodName, "After search, User Full name is {0}", new Object[] {userFullName});
                    // The principals hold the Attribute objects themselves, not their string
                    // values, all recorded under this realm's name.
                    principals = new SimplePrincipalCollection();
                    Attributes attributes = sr.getAttributes();
                    if (attributes.get("givenName") != null) {
                        principals.add(attributes.get("givenName"), getName());
                    }
                    if (attributes.get("sn") != null) {
                        principals.add(attributes.get("sn"), getName());
                    }
                    
                    if (attributes.get("mail") != null) {
                        principals.add(attributes.get("mail"), getName());
                    }
                }
                
                // With zero results the login fails here, before any bind is tried.
                if(userFullName == null) {
                    String msg = "User [" + username + "] not found in " + getUserSearchBase();
                    LOG.logWarning(methodName, msg);
                    throw new RuntimeException(msg);
                }
                
                // The password check is a bind as the found DN; a wrong password surfaces as a
                // NamingException from the context factory, so no info is built.
                if (!(pToken instanceof FlexAPIToken)) {
                    authenticateUser(userFullName, password, pLdapContextFactory);
                }
            }
            catch (CommunicationException e) {
                // A timeout only adds a log line; the exception is rethrown either way.
                if (e.getRootCause() instanceof SocketTimeoutException) {
                    LOG.logWarning(methodName, "LDAP connection timed out");
                }
                throw e;
            } finally {
                // Closes the system context on every exit, including the not-found and
                // multiple-user exceptions.
                LdapUtils.closeContext(systemContext);
            }

            LOG.logFinest(methodName, "Authentication Success, return authentication info for user {0}.", new Object[] { username });
            // API token logins carry the token hash as the credential, while password logins carry
            // the submitted password.
            if(pToken instanceof FlexAPIToken) {
                FlexAPIToken apiToken = (FlexAPIToken)pToken;
                authInfo = new FlexAPITokenAuthenticationInfo(apiToken.getUsername(), apiToken.getTokenHash(), getName());
            }
            else {
                authInfo = buildAuthenticationInfo(username, password,getName());
            }
            
            // On the password path, the username from buildAuthenticationInfo stays first and the
            // directory attributes are appended after it. getAuthenticatedUserName relies on this
            // order when it takes the first principal of this realm.
            if(principals != null ) {
                ((SimplePrincipalCollection)authInfo.getPrincipals()).addAll(principals);
            }
        }
        
        return authInfo;
    }
    
    /**
     * Resolves the token under Shiro's getName() rather than the configured realmName.
     */
    private void validateAPIToken(FlexAPIToken pToken) {
        new FlexAPITokenAuthenticationInfoResolver(dataSource,getName())
            .getFlexAPITokenAuthenticationInfo(pToken);
    }
    
    /**
     * Opening a context with the user's DN and password is itself the credential check; the
     * context is closed straight away because nothing is read through it.
     */
    protected void authenticateUser(String fullName, char[] password, LdapContextFactory pLdapContextFactory) throws NamingException {
        String methodName = "authenticateUser";
        LdapContext context = null;
        try {
            LOG.logFinest(methodName, "Authenticate {0}", new Object[] { fullName });
            context = pLdapContextFactory.getLdapContext(fullName, password);
            LOG.logFinest(methodName, "Succesfully authenticated {0}", new Object[] { fullName });
        } finally {
            LdapUtils.closeContext(context);
        }
    }
    
    /**
     * Subclasses may override this to return another info type; the username becomes the first
     * principal and the password the credential.
     */
    protected AuthenticationInfo buildAuthenticationInfo(String username, char[] password, String realmName) {
        return new SimpleAuthenticationInfo(username, password, realmName);
    }
    
    /**
     * Returns the first principal recorded under pRealmName, cast to String, or null when the
     * collection is null or empty or holds nothing from that realm.
     */
    private String getAuthenticatedUserName(PrincipalCollection pPrincipals, String pRealmName) {
        String methodName = "getAuthenticatedUserName";
        
        LOG.logFinestEntering(methodName, new Object[] { pPrincipals, pRealmName });
        
        String userName = null;
        
        if((pPrincipals != null) && !pPrincipals.isEmpty()) {
            Collection thisPrincipals = pPrincipals.fromRealm(pRealmName);
            
            if(!CollectionUtils.isEmpty(thisPrincipals)) {
                userName = (String)thisPrincipals.iterator().next();
            }
        }
        
        if(userName == null) {
            LOG.logFinest(methodName, "User does not belong to {0}", new Object[] { pRealmName });
        }
        else {
            LOG.logFinest(methodName, "User belongs to {0}", new Object[] { pRealmName });
        }
        
        LOG.logFinestExiting(methodName, userName);
        
        return userName;
    }
    
    /**
     * Returns null unless a username is found for this realm and role mapping is exactly TRUE.
     * Otherwise it searches again as the system user with the same base and filter as at login,
     * collects the memberOf values and maps them to application group names.
     */
    private AuthorizationInfo getAuthorizationInfoInternal(PrincipalCollection pPrincipals, LdapContextFactory pLdapContextFactory) throws NamingException {
        String methodName = "getAuthorizationInfoInternal";
        LOG.logFinestEntering(methodName, new Object[] { pPrincipals, pLdapContextFactory });
        
        String userName = getAuthenticatedUserName(pPrincipals, getName());
        
        if(userName != null && Boolean.TRUE.equals(getEnableRoleMapping())) {
            LOG.logInfo(methodName, "Get authorization info for {0}", new Object[]{getRealmName()});
            Set<String> ldapGroupNames = null;
            LdapContext ldapContext = null;
            try {
                ldapContext = pLdapContextFactory.getSystemLdapContext();
                // The username comes from the first principal, which is the login name, so it fits
                // the same filter used at login.
                ldapGroupNames = getLDAPMembershipGroupNamesForUser(userName,ldapContext,getUserSearchBase(),getUserSearchFilter());
            } catch (CommunicationException e) {
                if (e.getRootCause() instanceof SocketTimeoutException) {
                    LOG.logWarning(methodName, "LDAP connection timed out");
                }
                throw e;
            } finally {
                if(ldapContext != null) {
                    LdapUtils.closeContext(ldapContext);
                }
            }
            
            // ldapGroupNames is never null here, because every failure above is rethrown; an empty
            // set is still passed to the resolver.
            Set<String> fdGroups = resolveFlexGroups(getId(), ldapGroupNames);
            LOG.logInfo(methodName,"Flex groups {0} from {1} realm", new Object[]{fdGroups,getRealmName()});
            AuthorizationInfo authInfo = buildAuthorizationInfo(fdGroups);
            
            LOG.logFinestExiting(methodName,authInfo);
            return authInfo;
        }
        
        LOG.logFinestExiting(methodName, null);
        return null;
    }
    
    /**
     * Builds a new resolver on each call from the shared data source and the configured groups
     * query; the id parameter is used, not the field.
     */
    private Set<String> resolveFlexGroups(Long id, Collection<String> pLdapGroupNames) {

        FlexShiroRealmGroupResolver resolver = new FlexShiroRealmGroupResolver(this.dataSource,groupsQuery);
        return resolver.resolveFlexGroupsForExternalGroups(id,pLdapGroupNames);
    }

    /**
     * Collects every memberOf value from every search result into an insertion-ordered set, so a
     * group DN listed for two results appears only once.
     */
    private Set<String> getLDAPMembershipGroupNamesForUser(String username, LdapContext ldapContext,String userSearchBase, String userSearchFilter) 
            throws NamingException {
        String methodName = "getLDAPMembershipGroupNamesForUser";
        LOG.logFinestEntering(methodName,new Object[] { username , ldapContext, userSearchBase, userSearchFilter});
        Set<String> roleNames = new LinkedHashSet<>();

        //Create the search controls        
        SearchControls searchCtls = new SearchControls();

        //Specify the search scope
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        //Specify the attributes to return for the user in question
        String[] returningAttributes = { "cn", "sn", "givenName", "mail", "memberOf" };
        searchCtls.setReturningAttributes(returningAttributes);

        Object[] searchArguments = new Object[] { username };
        
        LOG.logFiner(methodName,"Running search on {0}, to find user's groups in external realm.",
            new Object[] {ldapContext} );
        //Search for the user with the configured filter
        NamingEnumeration answer = ldapContext.search(userSearchBase, userSearchFilter, searchArguments, searchCtls);

        // A second match is not rejected here as it is at login; the groups of all matches are
        // merged.
        while (answer.hasMoreElements()) {
            SearchResult sr = (SearchResult)answer.next();
            LOG.logFinest(methodName,"Processing search result.");

            Attributes attrs = sr.getAttributes();
            if (attrs != null) {
                for (NamingEnumeration ae = attrs.getAll(); ae.hasMore();) {
                    Attribute attr = (Attribute)ae.next();
                    LOG.logFinest(methodName, "Processing attribute with id {0}",
                     new Object[] {  attr.getID()});
                    
                    // Only logs the attribute's first value and has no effect on the result.
                    if(attr.getID().toUpperCase().contains("givenName".toUpperCase())){
                        LOG.logInfo(methodName, "givenName value {0}", new Object[] {attr.get() });

                    }
                    // Matches any attribute whose ID contains memberof in any letter case; for
                    // example, memberOf and MEMBEROF both count.
                    if (attr.getID().toUpperCase().contains("memberof".toUpperCase())) {
                        //Put groups from LDAP into Collection
                        Collection<String> groupNames = LdapUtils.getAllAttributeValues(attr);
                        LOG.logInfo(methodName,"External realm Group names list {0}", new Object[] {groupNames});
                        roleNames.addAll(groupNames);
                    }
                }
            }
        }
        
        LOG.logFinestExiting(methodName,roleNames);
        return roleNames;
    }
    
    /**
     * The group names become role names; no permissions are set here.
     */
    private AuthorizationInfo buildAuthorizationInfo(Set<String> fdGroups) {
        String methodName = "buildAuthorizationInfo";
        LOG.logFinest(methodName, "AuthorizationInfo Role Names {0}",new Object[] { fdGroups });
        return new SimpleAuthorizationInfo(fdGroups);
    }
}
