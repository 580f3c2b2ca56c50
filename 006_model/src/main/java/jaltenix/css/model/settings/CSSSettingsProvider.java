/*
 * Answers the platform's settings-provider queries for this application and keeps no state of its
 * own; one instance is created eagerly and reached through singleton(). Most methods pass the call
 * on to the CSSSettings singleton, which reads database-backed settings, or to CSSServer, and the
 * rest return fixed values. The one method with real logic, the remember-me key lookup, reads a
 * key file or creates one next to the plugins install directory, so the same key is reused across
 * calls and restarts.
 */
package jaltenix.css.model.settings;

import jaltenix.core.services.settings.IFlexSettingsProvider;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.css.model.CSSServer;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.shiro.codec.Base64;

/**
 * CSS Specific settings provider.
 *
 */
public class CSSSettingsProvider implements IFlexSettingsProvider {

    private final static CSSSettingsProvider sSingleton = new CSSSettingsProvider();

    private CSSSettingsProvider() {
    }

    public static CSSSettingsProvider singleton() {
        return sSingleton;
    }

    @Override
    public boolean isServerBaseURLConfigured() {
        return CSSSettings.singleton().isServerBaseURLConfigured();
    }

    @Override
    public String getServerBaseURL() {
        return CSSSettings.singleton().getServerBaseURL(true);
    }

    @Override
    public String getApplicationContextRoot() {
        return "css";
    }

    @Override
    public String getNewUserGroup() {
        // The group is taken from the CSS_NEW_USER_ROLE setting, which falls back to "NOT_FOUND"
        // when it is absent.
        return CSSSettings.singleton().getNewUserRole();
    }

    @Override
    public int getSessionInactivityTimeout() {
        // The result is in seconds and capped at 120 minutes: a stored value of 200 gives min(200,
        // 120) * 60 = 7200.
        return CSSSettings.singleton().getSessionInactivityTimeout();
    }

    @Override
    public byte[] getRememberMeCookieCipherKey() {
        /*
         *  Perform the following to determine the encryption key:
         *
         *  - Get the parent directory of the plugins install root
         *  - Check if the .rememberme file exists in that directory
         *  - If it exists, read the file, else create a new key and store it
         *    in the file
         */
        byte[] cipherKey = null;

        File pluginsDir = CSSServer.singleton().getPluginsInstallRootDirectory();
        File applicationsDir = pluginsDir.getParentFile();

        // The key file lives in the parent of the plugins install root, and mkdirs makes sure that
        // directory exists before the file is checked or written.
        applicationsDir.mkdirs();

        File rememberMeFile = new File(applicationsDir, ".rememberme");

        // Only the first line of an existing file is used, decoded from Base64 into the key bytes.
        if (rememberMeFile.exists()) {
            List<String> data = FlexFileUtils.read(rememberMeFile);
            String encodedKey = data.get(0);
            cipherKey = Base64.decode(encodedKey);
        } else {
            // A new 16-byte key from SecureRandom is Base64-encoded and saved, so later calls read
            // this same key instead of generating another.
            byte[] key = new byte[16];
            SecureRandom rand = new SecureRandom();
            rand.nextBytes(key);
            cipherKey = key;
            String encodedKey = Base64.encodeToString(key);

            // Store the encoded key in the file
            List<String> data = new ArrayList<String>();
            data.add(encodedKey);
            FlexFileUtils.write(rememberMeFile, data);
        }

        return cipherKey;
    }

    @Override
    public Set<String> getBotUsers() {
        // There are no bot users; Set.of() returns an immutable empty set.
        return Set.of();
    }

    @Override
    public boolean isJITUserCreationDisabled() {
        return CSSSettings.singleton().isJITUserCreationDisabled();
    }

    @Override
    public String getNewUserURL() {
        return "/css/next/#/new-user";
    }

    @Override
    public boolean isSSOEnabled() {
        return CSSServer.singleton().isSSOEnabled();
    }

    @Override
    public boolean isOutgoingEmailConfigurationValid() {
        return false;
    }

    @Override
    public ApplicationOwnerEnum getApplicationOwner() {
        return ApplicationOwnerEnum.CSS;
    }

    @Override
    public long getCredentialCacheTimeoutInMillis() {
        // The setting is stored in seconds with a default of "3600", which becomes 3,600,000
        // milliseconds.
        return CSSSettings.singleton().getCredentialCacheTimeoutInMillis();
    }

    @Override
    public File getServerInstallRoot() {
        return CSSServer.singleton().getApplicationRootDirectory();
    }

    @Override
    public int getFailedLoginAttemptsBeforeAccountLock() {
        return CSSSettings.singleton().getFailedLoginAttemptsBeforeAccountLock();
    }

    @Override
    public Integer getUserAutoUnlockDuration() {
        return CSSSettings.singleton().getUserAutoUnlockDuration();
    }

    @Override
    public Integer getUserInactivationDays() {
        return CSSSettings.singleton().getUserInactivationDays();
    }
}
