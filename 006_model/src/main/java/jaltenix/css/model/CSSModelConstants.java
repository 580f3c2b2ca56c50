/*
 * Shared names for the CSS model: database sequence names, the JVM system property keys that
 * CSSServer reads to locate the install, plugin and artifact directories, a mask for encrypted
 * values with a pattern that recognises it, and settings IDs.
 */
package jaltenix.css.model;

import java.util.regex.Pattern;

public class CSSModelConstants
{
    public static final String CONFIGURATION_SEQ_NAME = "CONFIGURATION_SEQ";
    public static final String CSS_EXECUTION_SEQ_NAME = "CSS_EXECUTION_SEQ";
    public static final String CSS_DATALOAD_TRACK_SEQ_NAME = "CSS_DATALOAD_TRACK_SEQ";
    /**
     * Read by CSSServer.getApplicationRootDirectory; under Tomcat an empty value makes that method
     * throw, elsewhere it falls back to a fixed path.
     */
    public static final String INSTALL_ROOT_SYSTEM_PROPERTY = "jaltenix.css.install.root";
    public static final String INSTALL_PLUGINS_ROOT_SYSTEM_PROPERTY = "jaltenix.css.install.plugins.root";
    /**
     * Appended to the application root by CSSServer.getPluginsInstallRootDirectory only when the
     * plugins root property is empty.
     */
    public static final String PLUGINS_SUBDIRECTORY = "plugins";
    public static final String ARTIFACTS_ROOT_SYSTEM_PROPERTY = "jaltenix.css.artifacts.root";
    public static final String ENCRYPTED_MASK = "*****";
    /**
     * Matches a value made only of one or more asterisks, so "*****" and "*" match while "" and
     * "a**" do not.
     */
    public static final Pattern ENCRYPTED_MASK_PATTERN = Pattern.compile("^\\*+$");

    // FlexSettings IDs
    public static final String CSS_SERVER_BASE_URL = "CSS_SERVER_BASE_URL";
    public static final String CSS_NEW_USER_ROLE = "CSS_NEW_USER_ROLE";
    public static final String SESSION_INACTIVITY_TIMEOUT = "SESSION_INACTIVITY_TIMEOUT";
    public static final String CREDENTIAL_CACHE_TIMEOUT = "CREDENTIAL_CACHE_TIMEOUT";
    public static final String DISABLE_JIT_USER_CREATION = "DISABLE_JIT_USER_CREATION";
    public static final String FAILED_LOGIN_ATTEMPTS_FOR_ACCOUNT_LOCK = "FAILED_LOGIN_ATTEMPTS_FOR_ACCOUNT_LOCK";
    public static final String USER_AUTO_UNLOCK_DURATION = "USER_AUTO_UNLOCK_DURATION";
    public static final String USER_INACTIVATE_DAYS = "USER_INACTIVATE_DAYS";
}
