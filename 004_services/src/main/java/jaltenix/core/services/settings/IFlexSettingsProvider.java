/*
 * Declares the read-only settings that callers query: server URL and context root, session and
 * account-lock timing, the remember-me cookie key, SSO, just-in-time user creation, bot users,
 * outgoing email and the install root.
 */
package jaltenix.core.services.settings;

import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;

import java.io.File;
import java.util.Set;

public interface IFlexSettingsProvider {
    boolean isServerBaseURLConfigured();
    String getServerBaseURL();
    String getApplicationContextRoot();
    String getNewUserGroup();
    int getSessionInactivityTimeout();
    /**
     * Integer rather than int lets an implementation return null.
     */
    Integer getUserInactivationDays();
    int getFailedLoginAttemptsBeforeAccountLock();
    Integer getUserAutoUnlockDuration();
    byte[] getRememberMeCookieCipherKey();
    boolean isJITUserCreationDisabled();
    String getNewUserURL();
    boolean isSSOEnabled();
    Set<String> getBotUsers();
    boolean isOutgoingEmailConfigurationValid();
    ApplicationOwnerEnum getApplicationOwner();
    long getCredentialCacheTimeoutInMillis();
    File getServerInstallRoot();

}
