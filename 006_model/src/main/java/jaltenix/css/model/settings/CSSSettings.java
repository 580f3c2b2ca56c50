package jaltenix.css.model.settings;

import jaltenix.ff.common.core.properties.FlexProperties;
import jaltenix.ff.common.core.properties.PropertiesLoaderType;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.MissingResourceException;

/**
 * Singleton Utility class that provides access to the various
 * CSS System settings (Settings Table in the databases, not the
 * properties file).
 *
 * This class caches the {@link FlexProperties} instances internally;
 * call the {@link #singleton} method to get a reference to it.
 *
 */
public class CSSSettings {

    private final static CSSSettings sSingleton = new CSSSettings();

    public final static String DEFAULT_SERVER_URL = "http://cssserver:8448";

    /* Cache of CSS General settings properties */
    private FlexProperties mGeneralSettingsProperties = null;

    /* Cache of security settings properties  */
    private FlexProperties mSecuritySettingsProperties = null;

    private CSSSettings() {
    }

    public static CSSSettings singleton() {
        return sSingleton;
    }

    /**
     * Get general settings (CSS_GENERAL_SETTINGS) properties from the database
     */
    public synchronized FlexProperties getGeneralSettingsProperties() {
        // Loaded once on first use and cached for the life of the singleton; later changes in the
        // table are not seen through this instance.
        if (this.mGeneralSettingsProperties == null) {
            this.mGeneralSettingsProperties = new FlexProperties("CSS_GENERAL_SETTINGS",
                                                                 PropertiesLoaderType.DATABASE);
        }

        return this.mGeneralSettingsProperties;
    }

    /**
     * Get security settings (SECURITY_SETTINGS) properties from the database
     */
    public synchronized FlexProperties getSecuritySettingsProperties() {
        // Same lazy caching as the general settings; synchronized so concurrent first calls build
        // only one instance.
        if (this.mSecuritySettingsProperties == null) {
            this.mSecuritySettingsProperties = new FlexProperties("SECURITY_SETTINGS",
                                                                  PropertiesLoaderType.DATABASE);
        }

        return this.mSecuritySettingsProperties;
    }

    /* -----------------------------------------------------------------------
     * Methods for accessing specific settings
     * -----------------------------------------------------------------------
     */
    /**
     * Return the server base URL as configured (trailing slash kept)
     */
    public String getServerBaseURL() {
        return getServerBaseURL(false);
    }

    /**
     * Return the server base URL, removing a trailing slash ("/")
     * when pTrimTrailingSlash is set and one exists
     */
    public String getServerBaseURL(boolean pTrimTrailingSlash) {
        // Falls back to DEFAULT_SERVER_URL when the setting is absent, which
        // isServerBaseURLConfigured treats as not configured.
        String url = getGeneralSettingsProperties().getString("CSS_SERVER_BASE_URL",
                                                              DEFAULT_SERVER_URL);

        if (pTrimTrailingSlash) {
            if (url != null && url.endsWith("/"))
                url = url.substring(0, url.length()-1);
        }

        return url;
    }

    /**
     * The stored value is in minutes and is capped at 120 before conversion, so the result never
     * exceeds 7200 seconds; a missing value gives 30 minutes, 1800 seconds.
     */
    public int getSessionInactivityTimeout() {
        // The setting is stored in minutes, convert it in to seconds and return
        return Math.min(getSecuritySettingsProperties().getInteger("SESSION_INACTIVITY_TIMEOUT",
                                                                   Integer.valueOf(30)),
                        120) * 60;
    }

    public String getNewUserRole() {
        // "NOT_FOUND" is returned as a plain role name when the setting is absent.
        return getGeneralSettingsProperties().getString("CSS_NEW_USER_ROLE", "NOT_FOUND");
    }

    /*
     * Get the credential cache timeout in milliseconds (stored in seconds)
     */
    public long getCredentialCacheTimeoutInMillis() {
        // The stored value is in seconds; the default of 3600 gives 3,600,000 ms. A non-numeric
        // value makes Long.parseLong throw NumberFormatException.
        return (Long.parseLong(getSecuritySettingsProperties().getString("CREDENTIAL_CACHE_TIMEOUT", "3600")) * 1000);
    }

    public boolean isJITUserCreationDisabled() {
        String checked = getSecuritySettingsProperties().getString("DISABLE_JIT_USER_CREATION", "false");
        // Any value other than "true" (case-insensitive) reads as false.
        return Boolean.parseBoolean(checked);
    }

    public boolean isServerBaseURLConfigured() {
        String serverBaseURL = getServerBaseURL();
        // A URL equal to the default counts as unconfigured, even if it was stored explicitly.
        return (FlexCommonUtils.isNotEmpty(serverBaseURL) && !DEFAULT_SERVER_URL.equals(serverBaseURL));
    }

    public int getFailedLoginAttemptsBeforeAccountLock() {
        return getSecuritySettingsProperties().getInteger("FAILED_LOGIN_ATTEMPTS_FOR_ACCOUNT_LOCK", Integer.valueOf(5));
    }

    /**
     * Get the number of minutes when a user account is unlocked
     * automatically, or null when the setting is missing.
     */
    public Integer getUserAutoUnlockDuration() {
        try {
            // Without a default, a missing key throws MissingResourceException, mapped here to
            // null.
            return getSecuritySettingsProperties().getInteger("USER_AUTO_UNLOCK_DURATION");
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * Get the configured user inactivation days (USER_INACTIVATE_DAYS),
     * or null when the setting is missing.
     */
    public Integer getUserInactivationDays() {
        try {
            return getSecuritySettingsProperties().getInteger("USER_INACTIVATE_DAYS");
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
