/*
 * Replaces Shiro's multi-realm login strategy with a search that stops at the first success and
 * also records SSO logins. A username/password token with an empty username fails at once, and no
 * realm is asked. Otherwise realms are tried in collection order, and realms that do not support
 * the token are skipped. The first realm that returns info with principals ends the search, and
 * for a pac4j token a successful login attempt is recorded through the core security services
 * executor. A realm failure is logged and the next realm is tried, except a locked-user exception,
 * which aborts the whole login.
 */
package jaltenix.core.security.shiro.extension;

import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.enums.LoginSourceEnum;
import jaltenix.core.security.enums.LoginStatusEnum;
import jaltenix.core.security.enums.LoginTwoFactorTypeEnum;
import jaltenix.core.security.exceptions.FlexUserLockedException;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;
import jaltenix.core.security.shiro.realm.FlexSSORealm;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import io.buji.pac4j.token.Pac4jToken;

import java.sql.Timestamp;
import java.util.Collection;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.pam.ModularRealmAuthenticator;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.util.CollectionUtils;
import org.pac4j.core.profile.UserProfile;

/**
 * This class extends Shiro ModularRealmAuthenticator and allows, through code override to extend functionality and modify to handle SSO
 * that ModularRealmAuthenticator doesn't support
 *
 */
public class FlexRealmAuthenticator extends ModularRealmAuthenticator
{
    private static final String CLZ_NAM = FlexRealmAuthenticator.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    @Override
    protected AuthenticationInfo doMultiRealmAuthentication(Collection<Realm> realms, AuthenticationToken token)
    {
        String methodName = "doMultiRealmAuthentication";
        LOG.logFinestEntering(methodName, realms, token);
        AuthenticationInfo info = null;

        boolean noUserName = false;
        // Only UsernamePasswordToken is checked here; any other token type, such as a pac4j token,
        // always goes on to the realm loop.
        if((token instanceof UsernamePasswordToken upToken) && FlexCommonUtils.isEmpty(upToken.getUsername()))
        {
            noUserName = true;
        }

        if(!noUserName)
        {
            for(Realm realm : realms)
            {
                if(realm.supports(token))
                {
                    LOG.logInfo(methodName, "Attempting to authenticate token {0} using realm {1}", token, realm);
                    try
                    {
                        // Each supporting realm overwrites info, so a realm that returns null or
                        // empty principals leaves that result in info while the loop moves on.
                        info = realm.getAuthenticationInfo(token);

                        if(info != null && !CollectionUtils.isEmpty(info.getPrincipals()))
                        {
                            LOG.logInfo(methodName, "Authentication success for token {0} using realm {1}", token, realm);
                            if(token instanceof Pac4jToken ssoToken)
                            {
                                //record the successful SSO login
                                FlxUserLoginAttemptsDataObject loginAttempt = new FlxUserLoginAttemptsDataObject();
                                loginAttempt.setAttemptedOn(new Timestamp(System.currentTimeMillis()));
                                // This cast requires that the realm which accepted a pac4j token
                                // is a FlexSSORealm; the recorded attempt carries that realm's id.
                                loginAttempt.setRealmId(((FlexSSORealm)realm).getId());
                                loginAttempt.setStatus(LoginStatusEnum.SUCCESS);
                                loginAttempt.setLoginSource(LoginSourceEnum.SSO);
                                loginAttempt.setTwoFactorAuth(LoginTwoFactorTypeEnum.DEFERRED);

                                // Only the first profile in the token is used, and the user name
                                // falls back to the profile id when the profile has no username.
                                UserProfile profile = ssoToken.getProfiles().get(0);
                                loginAttempt.setUserName(profile.getUsername() != null ? profile.getUsername() : profile.getId());
                                loginAttempt.setSessionId((String)SecurityUtils.getSubject().getSession().getId());
                                FlexCoreSecurityServicesAPIExecutor.singleton().recordLoginAttempt(loginAttempt, null);
                            }

                            // Breaking here means later realms are never asked once one realm has
                            // succeeded.
                            break;
                        }
                    }
                    catch(Throwable t)
                    {
                        String errorMessage = FlexCommonUtils.extractErrorMessage(t, 4000);

                        LOG.logFinest(methodName, "Exception in getAuthenticationInfo {0} for token {1} and realm {2}", errorMessage, token, realm);
                        //a locked user stops the authentication, other failures try the next realm
                        if(t instanceof FlexUserLockedException)
                        {
                            throw (FlexUserLockedException)t;
                        }
                    }
                }
                else
                {
                    LOG.logInfo(methodName, "Realm {0} does not support token {1}. Skipping realm", realm, token);
                }
            }
        }
        else
        {
            LOG.logFinest(methodName, "Skip login as no user name in token {0}", token);
        }

        LOG.logFinestExiting(methodName, info);
        // Null when the username was empty or no realm supports the token; otherwise it is the
        // last realm result that was assigned.
        return info;
    }
}
