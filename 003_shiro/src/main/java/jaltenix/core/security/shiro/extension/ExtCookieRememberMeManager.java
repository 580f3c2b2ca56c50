package jaltenix.core.security.shiro.extension;

import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.cache.UserDetailsCache;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.pojo.UserAccountStatus;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;

import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SubjectContext;
import org.apache.shiro.web.mgt.CookieRememberMeManager;

/**
 * The Jaltenix overriding of CookieRememberMeManager
 */
public class ExtCookieRememberMeManager extends CookieRememberMeManager
{
    private static final String CLZ_NAM = ExtCookieRememberMeManager.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * The cipher key is read once, at construction; a later change in settings needs a new
     * manager.
     */
    public ExtCookieRememberMeManager()
    {
        // cipher key for the Remember Me cookie comes from the settings provider
        setCipherKey(FlexSettingsProviderFactory.getInstance().getRememberMeCookieCipherKey());
    }

    /**
     * Overriding getRememberedPrincipals to verify if user is still active, locked or expired, and if so ignore the RememberMe cookie
     *
     * @param subjectContext the subject context
     * @return the remembered principals, or null if the user may not log in
     */
    @Override
    public PrincipalCollection getRememberedPrincipals(SubjectContext subjectContext)
    {
        // A null or empty result from the parent means no usable cookie, and it is returned
        // unchanged.
        PrincipalCollection principals = super.getRememberedPrincipals(subjectContext);
        if(principals != null && !principals.isEmpty())
        {
            Object principal = principals.getPrimaryPrincipal();
            // Only a String primary principal is checked; any other principal type passes through
            // as remembered.
            if(principal instanceof String usrName)
            {
                FlxUserDataObject user = UserDetailsCache.singleton().getUserDetails(usrName);
                // A user missing from the cache, or without a user id, is not checked and stays
                // remembered.
                if(user != null && user.getUserId() != null)
                {
                    UserAccountStatus usrAccStatus = new UserAccountStatus(user.getLoginFailedAttempts(), user.getLastLoginFailedOn());
                    // Active flag and lock state are tested before the password-expiry call, so
                    // the UserAPI is only reached for an active, unlocked user.
                    if(!user.getIsActive() || usrAccStatus.isLocked() || new UserAPI().isUserPasswordExpired(user.getUserName()))
                    {
                        LOG.logWarning("getRememberedPrincipals", "User {0} attempted to login with an Remember Me cookie, but their account was inactive, locked, or expired.", user.getUserName());
                        //The Remember Me cookie is not unset here, but a remembered based login is prevented.
                        principals = null;
                    }
                }
            }
        }

        // Returning null makes Shiro treat the request as having no remembered identity.
        return principals;
    }
}
