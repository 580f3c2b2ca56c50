/*
 * Builds the Shiro INI configuration in memory from the realm records returned by the core
 * security services, instead of reading it from a file, and caches it after the first build.
 * getIni drives everything: it scans the realms for an active SSO realm, rewrites and checks that
 * realm's configuration lines, then writes a [main] section and a [urls] section and loads them
 * into an Ini. The mSSOEnabled flag set during the scan decides which realms, extra SSO objects
 * and URL filter chains are written. Once mSSOInvalid is set it is never cleared. Subclasses can
 * hook in before and after the build, change the property replacement and change the REST version
 * in the URL patterns.
 */
package jaltenix.core.security.shiro;

import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.pojo.FlxRealmDataObject;
import jaltenix.core.security.pojo.LDAPRealmDataObject;
import jaltenix.core.security.pojo.SSORealmDataObject;
import jaltenix.core.security.shiro.realm.FlexJdbcRealm;
import jaltenix.core.security.shiro.realm.FlexSSORealm;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.shiro.config.Ini;
import org.apache.shiro.web.env.IniWebEnvironment;

public class FlexShiroWebEnvironment extends IniWebEnvironment
{

    private static final String CLZ_NAM = FlexShiroWebEnvironment.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Placeholders in SSO configuration lines are wrapped in these markers, so
     * SERVER_BASE_URL_PROPERTY below is the literal text ${{SERVER_BASE_URL}}.
     */
    public static final String BEGIN_TOKEN = "${{";
    public static final String END_TOKEN = "}}";
    protected static final String SERVER_BASE_URL_PROPERTY = BEGIN_TOKEN + "SERVER_BASE_URL" + END_TOKEN;
    protected static final String APP_CONTEXT_ROOT_PROPERTY = BEGIN_TOKEN + "APP_CONTEXT_ROOT" + END_TOKEN;

    /**
     * Decides whether getIni writes the pac4j objects, the SSO configuration lines and the SSO URL
     * filters; it is only true when an active SSO realm passed replacement and validation.
     */
    private boolean mSSOEnabled = false;
    /**
     * Sticky failure flag: once set by setSSOInvalid it stays true, so any SSO realm processed
     * later in the same scan is also left disabled.
     */
    private boolean mSSOInvalid = false;
    /**
     * Cached result of getIni; while it is null the next getIni call rebuilds the whole
     * configuration.
     */
    private Ini mIni = null;

    /**
     * Hook that runs only when getIni actually builds the configuration, before the realms are
     * fetched; cached calls skip it.
     */
    protected void beforeInitialization()
    {
    }

    /**
     * This method performs the replacement of any property in the specified sso configuration lines
     * 
     * @param ssoConfigLines sso configuration lines
     * @return true if no error and it's ok to proceed, and false otherwise.
     */
    protected boolean performPropertyReplacement(List <String> ssoConfigLines)
    {
        // Replace the filter implementation class name
        replace(ssoConfigLines, "jaltenix.fd.ui.security.FlexPac4jFilter", "jaltenix.core.security.shiro.extension.FlexPac4jFilter");

        // Replace the server base url
        replace(ssoConfigLines, SERVER_BASE_URL_PROPERTY, FlexSettingsProviderFactory.getInstance().getServerBaseURL());

        // Replace the context root
        replace(ssoConfigLines, APP_CONTEXT_ROOT_PROPERTY, FlexSettingsProviderFactory.getInstance().getApplicationContextRoot());

        // getIni assigns this result to mSSOEnabled, so a subclass returning false turns SSO off
        // for that realm; this implementation always proceeds.
        return true; // Success, so proceed with the login
    }

    /**
     * Edits the list in place, replacing every occurrence of target on each line. Only lines that
     * contain the target are trimmed; the others keep their whitespace. For example, "  url =
     * ${{SERVER_BASE_URL}}/cb" with base URL B becomes "url = B/cb".
     */
    protected void replace(List <String> ssoConfigLines, String target, String replacement)
    {
        for (int i = 0; i < ssoConfigLines.size(); ++i)
        {
            // The trimmed copy is what gets written back, so leading indentation is dropped from
            // matching lines.
            final String line = ssoConfigLines.get(i).trim();
            if (line.contains(target))
            {
                ssoConfigLines.set(i, line.replace(target, replacement));
            }
        }
    }

    /**
     * Hook that runs once, after mIni has been assigned on the first successful build.
     */
    protected void afterInitialization()
    {
    }

    public boolean isSSOEnabled()
    {
        return mSSOEnabled;
    }

    /**
     * Both markers only need to appear somewhere in the string, in any order, so "}} and ${{" also
     * returns true.
     */
    protected boolean hasReplacementToken(String pString)
    {
        return pString.contains(BEGIN_TOKEN) && pString.contains(END_TOKEN);
    }


    @Override
    public Ini getIni()
    {
        final String methodName = "getIni";
        LOG.logFinestEntering(methodName);

        // The configuration is built once; later calls return the cached Ini without contacting
        // the security services again.
        if (mIni == null)
        {
            beforeInitialization();

            List <FlxRealmDataObject> allRealms = FlexCoreSecurityServicesAPIExecutor.singleton().getAllRealms();
            SSORealmDataObject ssoRealm = null;
            List <String> ssoConfigLines = new ArrayList <>();
            // Check whether one of the configured realms is SSO
            for (FlxRealmDataObject realm : allRealms)
            {
                // Only active realms whose stored class name is the SSO realm class are treated as
                // SSO, and the record is then cast to SSORealmDataObject.
                if ("jaltenix.core.security.shiro.realm.FlexSSORealm".equals(realm.getRealmClass()) && realm.getIsActive())
                {
                    mSSOEnabled = true;
                    ssoRealm = (SSORealmDataObject) realm;
                    final String config = realm.getRealmConfig();
                    // The stored configuration is split on newline characters only. With more than
                    // one active SSO realm, lines from each are accumulated in the same list, and
                    // ssoRealm ends up as the last one found.
                    ssoConfigLines.addAll(Arrays.asList(config.split("\n")));
                    // Replacement runs before validation, so the placeholders have already been
                    // substituted in the lines that verifySsoConfigLines checks.
                    mSSOEnabled = performPropertyReplacement(ssoConfigLines);
                    if (mSSOEnabled)
                    {
                        if (!verifySsoConfigLines(ssoConfigLines))
                        {
                            setSSOInvalid();
                        }
                        // Checked even when this realm's lines were valid, because an earlier
                        // invalid SSO realm leaves the sticky flag set.
                        if (isSSOInvalid())
                        {
                            mSSOEnabled = false;
                        }

                    }
                }
            }
            final String lineSeparator = System.lineSeparator();
            final StringBuilder sb = new StringBuilder();
            // Shiro resolves $name references only to objects defined earlier in [main], so the
            // passwordMatcher, ds and realm objects are written before the lines that reference
            // them.
            sb.append("[main]").append(lineSeparator);
            // Password matching using Shiro salt
            sb.append("passwordMatcher = org.apache.shiro.authc.credential.PasswordMatcher").append(lineSeparator);
            sb.append("passwordService = org.apache.shiro.authc.credential.DefaultPasswordService").append(lineSeparator);
            sb.append("passwordMatcher.passwordService = $passwordService").append(lineSeparator);
            // Basic authentication for REST APIs
            sb.append("authcBasic = jaltenix.core.ui.filters.FlexBasicHttpFilter").append(lineSeparator);
            // The application context root is used as the application name of the basic
            // authentication filter.
            sb.append("authcBasic.applicationName = ").append(FlexSettingsProviderFactory.getInstance().getApplicationContextRoot()).append(lineSeparator);
            sb.append("authcBasic.enabled = true").append(lineSeparator);

            sb.append("noSessionCreation = org.apache.shiro.web.filter.session.NoSessionCreationFilter").append(lineSeparator);
            sb.append("noSessionCreation.enabled = true").append(lineSeparator);

            sb.append(lineSeparator);
            // JNDI data source used by the realms
            sb.append("ds = org.apache.shiro.jndi.JndiObjectFactory").append(lineSeparator);
            sb.append("ds.requiredType = javax.sql.DataSource").append(lineSeparator);
            sb.append("ds.resourceName = java:comp/env/jdbc/flexdbDS").append(lineSeparator);
            sb.append(lineSeparator);

            List <String> securityRealms = new ArrayList <String>();

            // With SSO on, no LDAP realm blocks are written at all; only the SSO realm and the
            // local realm authenticate.
            if (mSSOEnabled && ssoRealm != null)
            {
                appendPac4jMainSection(sb, ssoRealm);

                // If SSO is activated, we decided to log users using SSO realm or local
                LOG.logInfo(methodName, "Only use local realm in addition to SSO configurations.");
                securityRealms = new ArrayList <>();
                securityRealms.add("pac4jRealm");
                securityRealms.add("fdRealm");
            }
            else
            {
                // Dynamic Realms
                try
                {
                    // If this throws, securityRealms stays the empty list from above. Any realm
                    // lines already appended remain in sb but are not listed in
                    // securityManager.realms.
                    securityRealms = appendDynamicSecurityRealms(sb, allRealms);
                }
                catch (FlexCheckedException pE)
                {
                    LOG.logSevere(methodName, "Ignoring issue while setting up security realms. Most likely occurred while retrieving credential system password for an LDAP realm.");
                }
            }

            // Next section is to include the internal realm as default, in case all configured
            // realms are set to disabled.
            if (!securityRealms.contains("fdRealm"))
            {
                // Guarantees the realm list is never empty: for example, if every configured realm
                // is inactive, the list becomes just fdRealm.
                securityRealms.add("fdRealm");
            }

            sb.append(lineSeparator);
            // Local Realm configuration (Forms Authentication)
            sb.append("fdRealm = ").append(FlexJdbcRealm.class.getName()).append(lineSeparator);
            sb.append("fdRealm.permissionsLookupEnabled = false").append(lineSeparator);
            // This line contains the word PASSWORD, so logIni shows it as
            // "fdRealm.authenticationQuery = *****".
            sb.append("fdRealm.authenticationQuery = SELECT PASSWORD FROM ff.FLX_USER WHERE UPPER(USER_NAME) = UPPER(?) AND IS_ACTIVE = 'Y' AND LOCAL_USER='Y'").append(lineSeparator);
            // The application owner setting is inserted into the SQL text as a quoted literal,
            // while the user name stays a bound parameter compared case-insensitively.
            sb.append("fdRealm.userRolesQuery = SELECT G.GROUP_NAME FROM ff.flx_group G, ff.FLX_USER_GROUP UG, ff.FLX_USER U WHERE UG.GROUP_ID = G.GROUP_ID AND U.USER_ID = UG.USER_ID AND G.IS_ACTIVE='Y' AND G.APPLICATION_OWNER= '")
                    .append(FlexSettingsProviderFactory.getInstance().getApplicationOwner()).append("' AND U.IS_ACTIVE = 'Y' AND UPPER(U.USER_NAME) = UPPER(?)").append(lineSeparator);
            sb.append("fdRealm.credentialsMatcher = $passwordMatcher").append(lineSeparator);
            sb.append("fdRealm.dataSource = $ds").append(lineSeparator);

            sb.append(lineSeparator);
            sb.append(lineSeparator);
            // Using Custom Realm Authenticator as opposed to the default
            // authentication strategy
            sb.append("realmAuthenticator = jaltenix.core.security.shiro.extension.FlexRealmAuthenticator").append(lineSeparator);
            // The custom authenticator must be assigned before the next lines, because the
            // authenticationStrategy property is then set on this new object rather than on the
            // default one.
            sb.append("securityManager.authenticator = $realmAuthenticator").append(lineSeparator);
            // Use of FirstSuccessfulStrategy to allow attempting authentication
            // across multiple Realms until success
            sb.append("authcStrategy = org.apache.shiro.authc.pam.FirstSuccessfulStrategy").append(lineSeparator);
            sb.append("securityManager.authenticator.authenticationStrategy = $authcStrategy").append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            LOG.logInfo(methodName, "Security realms {0}", new Object[] { securityRealms });
            StringBuilder realmsString = new StringBuilder();
            boolean first = true;
            // Joins the realm names as object references. For example, [realm1, fdRealm] becomes
            // "$realm1,$fdRealm".
            for (String securityRealm : securityRealms)
            {
                if (!first)
                {
                    realmsString.append(",");
                }
                realmsString.append("$").append(securityRealm);
                first = false;
            }
            String realmString = realmsString.toString();
            LOG.logInfo(methodName, "Security realm string {0}", new Object[] { realmString });
            // Modular Realm

            sb.append("securityManager.realms = ").append(realmString);
            sb.append(lineSeparator);
            sb.append("cacheManager = jaltenix.core.security.shiro.extension.FlexShiroCacheManager").append(lineSeparator);
            sb.append("securityManager.cacheManager = $cacheManager").append(lineSeparator);
            sb.append(lineSeparator);
            sb.append("rememberMe = jaltenix.core.security.shiro.extension.ExtCookieRememberMeManager").append(lineSeparator);
            sb.append("securityManager.rememberMeManager = $rememberMe").append(lineSeparator);
            sb.append(lineSeparator);

            sb.append("sessionManager = org.apache.shiro.web.session.mgt.DefaultWebSessionManager").append(lineSeparator);
            sb.append(lineSeparator);
            // The session manager is replaced first, so the URL rewriting, listener and cookie
            // settings that follow apply to this DefaultWebSessionManager.
            sb.append("securityManager.sessionManager = $sessionManager").append(lineSeparator);
            // Disable URL session ID (e.g. /dir_a;JESSIONID=DSF67F5Z7)
            sb.append("securityManager.sessionManager.sessionIdUrlRewritingEnabled = false").append(lineSeparator);

            sb.append("flexShiroSessionListener = jaltenix.core.security.shiro.extension.FlexShiroSessionListener").append(lineSeparator);
            // No line separator is added here. The secure branch adds one before its own lines,
            // and the separator after the branch ends the line when that branch is skipped.
            sb.append("securityManager.sessionManager.sessionListeners = $flexShiroSessionListener");

            // Either environment variable enables secure cookies, but only when it is exactly "1";
            // a value such as "true" leaves the flag off.
            if ("1".equals(System.getenv("FLEXDEPLOY_COOKIE_SECURE")) || "1".equals(System.getenv("FLEX_COOKIE_SECURE")))
            {
                sb.append(lineSeparator);
                // Turn the secure flag for cookies on
                sb.append("securityManager.sessionManager.sessionIdCookie.secure = true").append(lineSeparator);
                sb.append("securityManager.rememberMeManager.cookie.secure = true");
            }
            sb.append(lineSeparator);
            // Turn the httponly flag for cookies on
            sb.append("securityManager.sessionManager.sessionIdCookie.httpOnly = true").append(lineSeparator);
            sb.append("securityManager.rememberMeManager.cookie.httpOnly = true").append(lineSeparator);
            sb.append(lineSeparator);

            // Custom user filter
            sb.append("user = jaltenix.core.ui.filters.FlexShiroUserFilter").append(lineSeparator);
            // Override loginUrl to Angular
            sb.append("authc.loginUrl = /next/#/login").append(lineSeparator);
            sb.append("user.loginUrl = /next/#/login").append(lineSeparator);
            sb.append(lineSeparator);

            // SSO configuration lines are present within the realm configuration
            if (mSSOEnabled)
            {
                // The SSO realm's own lines are written at the end of [main], after the objects
                // they may reference, such as config, clients and ds.
                for (String l : ssoConfigLines)
                {
                    sb.append(l).append(lineSeparator);
                }
            }
            sb.append("[urls]").append(lineSeparator);
            sb.append("/next/** = anon").append(lineSeparator);

            if (mSSOEnabled)
            {
                // Any Faces call will be submitted to the SSO filter
                sb.append("/faces/** = ssoFilter").append(lineSeparator);
                // With the default REST version this writes "/rest/v2/init = ssoFilter" without a
                // trailing separator, which the next append supplies.
                sb.append(createRestResourceFilter("init", "ssoFilter"));
            }
            else
            {
                // Any Faces call will be submitted to the Shiro user filter itself
                sb.append("/faces/** = user").append(lineSeparator);
                sb.append(createRestResourceFilter("init", "user"));
            }
            sb.append(lineSeparator);
            // Test servlet calls use basic authentication
            sb.append("/fdtestservlet/** = noSessionCreation,authcBasic,user").append(lineSeparator);
            sb.append(createRestResourceFilter("login", "anon")).append(lineSeparator);
            sb.append(createRestResourceFilter("login/request-password-reset", "anon")).append(lineSeparator);
            sb.append(createRestResourceFilter("login/password-reset", "anon")).append(lineSeparator);
            sb.append(createRestResourceFilter("server", "anon")).append(lineSeparator);
            sb.append(createRestResourceFilter("registration", "anon")).append(lineSeparator);
            sb.append(createRestResourceFilter("oauth", "anon")).append(lineSeparator);
            sb.append(lineSeparator);
            // The logout REST API requires an authenticated user
            sb.append(createRestResourceFilter("logout", "noSessionCreation, user")).append(lineSeparator);
            sb.append("/rest/** = noSessionCreation,authcBasic,user").append(lineSeparator);
            sb.append("/webhooks/** = noSessionCreation, anon").append(lineSeparator);
            // No trailing separator here, so the SSO branch adds one first, and without SSO this
            // is the last line of the INI text.
            sb.append("/websocket/** = noSessionCreation,authcBasic,user");
            if (mSSOEnabled)
            {
                sb.append(lineSeparator);
                // The SSO callback, logout and catch-all anonymous rules exist only when SSO is
                // enabled.
                sb.append("/callback/** = callbackFilter").append(lineSeparator);
                sb.append("/logout = logout").append(lineSeparator);
                sb.append("/** = anon").append(lineSeparator);

            }

            Ini ini = new Ini();
            final String iniString = sb.toString();
            logIni(iniString);
            // mIni is assigned only after loading succeeds, so if load throws, the cache stays
            // empty and the next getIni call rebuilds everything.
            ini.load(iniString);
            mIni = ini;
            afterInitialization();
        }

        LOG.logFinestExiting(methodName);
        return mIni;
    }

    private boolean verifySsoConfigLines(List <String> ssoConfigLines)
    {
        for (String ssoConfigLine : ssoConfigLines)
        {
            // A line counts as invalid when it is not empty, has no "=" and is not a comment. For
            // example, "clientName" fails, while "# note" and "a = b" pass. The first invalid line
            // stops the check.
            if (!ssoConfigLine.contains("=") && FlexCommonUtils.isNotEmpty(ssoConfigLine) && !ssoConfigLine.trim().startsWith("#"))
            {
                LOG.logWarning("verifySsoConfigLines", "SSO Configuration line {0} does not contain = or start with #, so it is invalid. Disabling SSO.", ssoConfigLine);
                return false;
            }
        }
        return true;
    }

    private String createRestResourceFilter(String pResource, String pFilters)
    {
        // For example, "logout" with "noSessionCreation, user" yields "/rest/v2/logout =
        // noSessionCreation, user" under the default version.
        return String.format("%s/%s = %s", getRestBaseUrl(), pResource, pFilters);
    }

    /**
     * 
     * @return the rest base url
     */
    protected String getRestBaseUrl()
    {
        return String.format("/rest/%s", getRestVersion());
    }

    /**
     * Override this method to change the rest api version to be allowed
     * 
     * @return rest api version
     */
    protected String getRestVersion()
    {
        return "v2";
    }

    /**
     * Log the specified ini string
     * 
     * @param pIniString the ini content to log, with passwords and secrets masked
     */
    private void logIni(String pIniString)
    {
        final String methodName = "log";
        final String lineSeparator = System.lineSeparator();
        // Reads the text back as lines, so masking is applied to each line separately.
        List <String> lines = FlexFileUtils.read(new ByteArrayInputStream(pIniString.getBytes(StandardCharsets.UTF_8)));
        final StringBuilder sb = new StringBuilder();
        for (String line : lines)
        {
            final String upperLine = line.toUpperCase();
            // The match ignores case, so any line mentioning a password or secret is masked,
            // including object lines such as "passwordService = ...".
            if (upperLine.contains("PASSWORD") || upperLine.contains("SECRET"))
            {
                // Keeps everything up to and including the first "="; a line without "=" gets
                // indexOf -1, so substring(0, 0) empties it and only ***** is logged.
                line = line.substring(0, line.indexOf("=") + 1);
                line += "*****"; // Mask the password
            }

            sb.append(line).append(lineSeparator);
        }
        LOG.logInfo(methodName, "Loading ini \n {0}", new Object[] { sb.toString() });

    }

    /**
     * Append the shiro.ini realm section for all active realms.
     *
     * @param sb the StringBuilder holding the shiro ini file that is being constructed.
     * @param realmPOJOList the List of all FlxRealm configurations.
     * @return the List of realm string constants to be used in the security manager configuration.
     * @throws FlexCheckedException in case of an error caused by an issue while retrieving the
     *            credential system password.
     */
    private List <String> appendDynamicSecurityRealms(StringBuilder sb, List <FlxRealmDataObject> realmPOJOList) throws FlexCheckedException
    {
        final String methodName = "appendDynamicSecurityRealms";
        LOG.logFinestEntering(methodName);
        final String lineSeparator = System.lineSeparator();
        final List <String> realms = new ArrayList <String>();
        // Realm codes are numbered by position in the list, not by realmId
        int index = 0;
        String realmCode;
        for (FlxRealmDataObject realmPOJO : realmPOJOList)
        {
            ++index;
            realmCode = "realm" + index;
            if (realmPOJO.getIsActive())
            {
                switch (realmPOJO.getRealmClass())
                {
                    // Writes a full realm object block under the numbered code, reading the
                    // LDAP-specific fields from the record cast to LDAPRealmDataObject.
                    case "jaltenix.core.security.shiro.realm.FlexLDAPRealm":
                        realms.add(realmCode);
                        final LDAPRealmDataObject ldapRealmPOJO = (LDAPRealmDataObject) realmPOJO;
                        sb.append(realmCode).append(" = ").append(realmPOJO.getRealmClass()).append(lineSeparator);
                        sb.append(realmCode).append(".userSearchBase = ").append(ldapRealmPOJO.getUserSearchBase()).append(lineSeparator);
                        sb.append(realmCode).append(".userSearchFilter = ").append(ldapRealmPOJO.getUserSearchFilter()).append(lineSeparator);
                        sb.append(realmCode).append(".contextFactory.url = ").append(ldapRealmPOJO.getUrl()).append(lineSeparator);
                        sb.append(realmCode).append(".contextFactory.systemUsername=").append(ldapRealmPOJO.getSystemUserName()).append(lineSeparator);
                        sb.append(realmCode).append(".contextFactory.systemPassword=").append(ldapRealmPOJO.getSystemPasswordInternal()).append(lineSeparator);
                        if (ldapRealmPOJO.getConnectTimeout() != null)
                        {
                            // The JNDI LDAP timeout properties take milliseconds, so the stored
                            // value is multiplied by 1000; a stored 5 is written as 5000.
                            sb.append(realmCode).append(".contextFactory.environment[com.sun.jndi.ldap.connect.timeout] = ").append(ldapRealmPOJO.getConnectTimeout() * 1000).append(lineSeparator);
                        }
                        if (ldapRealmPOJO.getReadTimeout() != null)
                        {
                            sb.append(realmCode).append(".contextFactory.environment[com.sun.jndi.ldap.read.timeout] = ").append(ldapRealmPOJO.getReadTimeout() * 1000).append(lineSeparator);
                        }
                        if (ldapRealmPOJO.getFollowReferrals() != null)
                        {
                            // A true value is written as "follow" and false as "ignore"; when the
                            // value is null the property is left out.
                            sb.append(realmCode).append(".contextFactory.environment[java.naming.referral] = ").append(ldapRealmPOJO.getFollowReferrals() ? "follow" : "ignore").append(lineSeparator);
                        }
                        sb.append(realmCode).append(".dataSource = $ds").append(lineSeparator);
                        sb.append(realmCode).append(".realmName = ").append(realmPOJO.getRealmName()).append(lineSeparator);
                        sb.append(realmCode).append(".enableRoleMapping = ").append(ldapRealmPOJO.getIsGroupMappingEnabled()).append(lineSeparator);
                        sb.append(realmCode).append(
                                ".groupsQuery = SELECT G.GROUP_NAME FROM ff.flx_group G, FF.FLX_REALM_GROUP FRG, FF.FLX_REALM_GROUP_MAP FRGM WHERE G.IS_ACTIVE ='Y' AND  G.GROUP_ID = FRGM.FD_GROUP_ID AND FRGM.REALM_GROUP_ID = FRG.REALM_GROUP_ID AND G.APPLICATION_OWNER='")
                                .append(FlexSettingsProviderFactory.getInstance().getApplicationOwner()).append("' AND FRG.REALM_ID = ?").append(" AND (1,UPPER(FRG.GROUP_NAME)) IN ").append(lineSeparator);

                        sb.append(realmCode).append(".id = ").append(realmPOJO.getRealmId()).append(lineSeparator);
                        break;

                    case "jaltenix.core.security.shiro.realm.FlexJdbcRealm":
                        // An active JDBC realm record writes no lines here, only its position in
                        // the list; the fdRealm object itself is defined later by getIni.
                        realms.add("fdRealm");
                        break;

                    default:
                        break;

                }
            }
        }

        LOG.logFinestExiting(methodName, realms);
        return realms;
    }

    private void appendPac4jMainSection(StringBuilder sb, SSORealmDataObject ssoRealmPojo)
    {
        final String lineSeparator = System.lineSeparator();

        sb.append("clients = org.pac4j.core.client.Clients").append(lineSeparator);
        sb.append("config = org.pac4j.core.config.Config").append(lineSeparator);
        sb.append("config.clients = $clients").append(lineSeparator);

        // Defines the SSO realm under the fixed name pac4jRealm, which getIni puts into
        // securityManager.realms, backed by the same JNDI data source as the local realm.
        sb.append("pac4jRealm = ").append(FlexSSORealm.class.getName()).append(lineSeparator);
        sb.append("pac4jRealm.dataSource = $ds").append(lineSeparator);
        sb.append("pac4jRealm.realmName = ").append(ssoRealmPojo.getRealmName()).append(lineSeparator);
        sb.append("pac4jRealm.id = ").append(ssoRealmPojo.getRealmId()).append(lineSeparator);

        sb.append("pac4jSubjectFactory = io.buji.pac4j.subject.Pac4jSubjectFactory").append(lineSeparator);
        // Replaces the security manager's subject factory with the pac4j one, so subjects are
        // created through pac4j while SSO is on.
        sb.append("securityManager.subjectFactory = $pac4jSubjectFactory").append(lineSeparator);
        sb.append("callbackFilter = org.pac4j.jee.filter.CallbackFilter").append(lineSeparator);
        sb.append("callbackFilter.config = $config").append(lineSeparator);
        sb.append("pac4jRealm.enableRoleMapping = ").append(ssoRealmPojo.getIsGroupMappingEnabled()).append(lineSeparator);
        if (FlexCommonUtils.isNotEmpty(ssoRealmPojo.getGroupAttributeName()))
        {
            // Written without a separator; the append after the if ends the line whether or not
            // the attribute was set.
            sb.append("pac4jRealm.groupAttributeName = ").append(ssoRealmPojo.getGroupAttributeName());
        }
        sb.append(lineSeparator);

    }

    /**
     * Read by getIni after each SSO realm is checked; subclasses can also set it through
     * setSSOInvalid, for example during property replacement.
     */
    protected boolean isSSOInvalid()
    {
        return mSSOInvalid;
    }

    protected void setSSOInvalid()
    {
        mSSOInvalid = true;
    }

}
