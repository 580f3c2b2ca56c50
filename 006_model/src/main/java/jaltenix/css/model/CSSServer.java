/*
 * Process-wide CSS server state held in one shared instance: startup time, shutdown, SSO and
 * auto-upload flags, and directory locations worked out on first use. The application and artifact
 * roots come from JVM system properties; they are required under Tomcat and fall back to fixed
 * paths elsewhere. The plugin and temporary plan directories are derived from the application root
 * unless a plugin override is set. isAllMigrationsCompleted reads the auto-upload flag set by
 * setAutoUploadComplete.
 */
package jaltenix.css.model;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The class holding global CSS server information.
 */
public class CSSServer
{
    private static final String CLZ_NAM = CSSServer.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private static final CSSServer sSingleton = new CSSServer();
    /**
     * Read once when the instance is built; Boolean.parseBoolean gives true only for "true" in any
     * letter case, so a missing or other value means false.
     */
    private final boolean mCSSSaaSPlatform = Boolean.parseBoolean(System.getProperty("jaltenix.css.saas.azure"));

    /**
     * These three directories are null until their getters first resolve them, then reused for the
     * life of the process.
     */
    private File mApplicationRootDirectory;
    private File mPluginsInstallRootDirectory;
    private File mArtifactsRootDirectory;
    /**
     * Defaults to the moment the singleton was created unless setStartupTime replaces it.
     */
    private Date mStartupTime = new Date();
    /**
     * Volatile so a shutdown flag set on one thread is seen at once by threads polling
     * isShuttingDown.
     */
    private volatile boolean mShuttingDown = false;
    private boolean mSSOEnabled = false;
    private boolean mAutoUploadComplete = false;
    /**
     * Ensures the completion banner is logged at most once.
     */
    private volatile boolean mAllMigrationsCompletedPrinted = false;
    /**
     * Null means not yet checked; isRunningInIDE fills it on first call.
     */
    private Boolean mRunningInIDE;
    private CSSServer()
    {
    }

    public static CSSServer singleton()
    {
        return sSingleton;
    }

    public void setShuttingDown(boolean pShuttingDown)
    {
        mShuttingDown = pShuttingDown;
    }

    public boolean isShuttingDown()
    {
        return mShuttingDown;
    }

    public boolean isCSSSaaSPlatform()
    {
        return mCSSSaaSPlatform;
    }

    public void setStartupTime(Date pStartupTime)
    {
        mStartupTime = pStartupTime;
    }

    public Date getStartupTime()
    {
        return mStartupTime;
    }

    public void setAutoUploadComplete(boolean pAutoUploadComplete)
    {
        mAutoUploadComplete = pAutoUploadComplete;
    }

    public boolean isAutoUploadComplete()
    {
        return mAutoUploadComplete;
    }

    /**
     * Returns the root folder where CSS is installed; it is a local file system folder accessed as file.
     *
     * @return the install root directory in local environment
     */
    public File getApplicationRootDirectory()
    {
        if (mApplicationRootDirectory == null) {
            String propertyValue = System.getProperty(CSSModelConstants.INSTALL_ROOT_SYSTEM_PROPERTY);
            // An empty or missing property is an error under Tomcat; other runtimes, such as tests
            // or an IDE, use the fixed fallback path instead.
            if (FlexCommonUtils.isEmpty(propertyValue)) {
                // Under Tomcat the system property is required
                if (FlexCommonUtils.isTomcat()) {
                    throw new FlexFrameworkException("Missing system property [jaltenix.css.install.root]");
                }
                propertyValue = "/temp/css/application";
            }

            try {
                // Canonicalising resolves relative paths and "." or ".." parts, so callers get one
                // stable absolute path; the IOException it can raise is rethrown wrapped in
                // FlexFrameworkException.
                mApplicationRootDirectory = new File(propertyValue).getCanonicalFile();
            }
            catch (IOException e) {
                throw new FlexFrameworkException(e);
            }
        }

        return mApplicationRootDirectory;
    }

    /**
     * Retrieves the root location of where CSS plugins folder is stored and the default value is [ApplicationDirectory]/plugins.
     * However this folder can be overridden with a system property "jaltenix.css.install.plugins.root"
     *
     * @return the root location for plugins directory.
     */
    public File getPluginsInstallRootDirectory()
    {
        if (mPluginsInstallRootDirectory == null) {
            final String pluginsDirOverride = System.getProperty(CSSModelConstants.INSTALL_PLUGINS_ROOT_SYSTEM_PROPERTY);

            if (FlexCommonUtils.isNotEmpty(pluginsDirOverride)) {
                try {
                    mPluginsInstallRootDirectory = new File(new File(pluginsDirOverride).getCanonicalPath());
                }
                catch (IOException e) {
                    throw new FlexRuntimeException(e);
                }
            }
            else {
                // Without an override the plugins folder sits under the application root, so this
                // branch inherits that method's Tomcat requirement and can throw the same
                // exception.
                mPluginsInstallRootDirectory =  new File(getApplicationRootDirectory(), CSSModelConstants.PLUGINS_SUBDIRECTORY);
            }
        }

        return mPluginsInstallRootDirectory;
    }

    /**
     * Synchronized so the check and the banner flag update happen together. It warns on every call
     * while auto upload is incomplete and logs the banner only the first time it sees completion:
     * calls seeing false, false, true, true give two warnings and one banner.
     */
    public synchronized boolean isAllMigrationsCompleted() {
        final String methodName = "isAllMigrationsCompleted";
        if (!mAutoUploadComplete) {
            LOG.logWarning(methodName, "Auto Upload not completed");
        }
        boolean completed = mAutoUploadComplete;
        if (completed && !mAllMigrationsCompletedPrinted) {
            LOG.logInfo(methodName, "********** All Migrations Completed **********");
            mAllMigrationsCompletedPrinted = true;
        }
        return completed;
    }

    public void setSSOEnabled(boolean pSSOEnabled)
    {
        mSSOEnabled = pSSOEnabled;
    }

    public boolean isSSOEnabled()
    {
        return mSSOEnabled;
    }

    public boolean isRunningInIDE()
    {
        // Check if we run in IDE (Eclipse or IntelliJ), where classes directory is not a JAR
        if (mRunningInIDE == null) {
            // The code source location is a directory when classes are loaded from a build output
            // folder and a JAR file when packaged, so isDirectory tells the two apart.
            File classesFolder = new File(CSSServer.class.getProtectionDomain().getCodeSource().getLocation().getFile());
            mRunningInIDE = classesFolder.isDirectory();

            // Logged only on the first call, because later calls reuse the cached value.
            if (mRunningInIDE) {
                LOG.logInfo("isRunningInIDE", "Running in IDE.");
            }
        }

        return mRunningInIDE;
    }

    /**
     * @return a local file folder which is the root of the CSS artifacts directory
     */
    public File getArtifactsRootDirectory()
    {
        if (mArtifactsRootDirectory == null) {
            // Check if the system has a "artifacts.root" JVM system property to use
            String propertyValue = System.getProperty(CSSModelConstants.ARTIFACTS_ROOT_SYSTEM_PROPERTY);
            // Same rule as the application root: required under Tomcat, otherwise a fixed fallback
            // path.
            if (FlexCommonUtils.isEmpty(propertyValue)) {
                if (FlexCommonUtils.isTomcat()) {
                    throw new FlexFrameworkException("Missing system property [jaltenix.css.artifacts.root]");
                }
                propertyValue = "/temp/css/artifacts";
            }

            try {
                mArtifactsRootDirectory = new File(propertyValue).getCanonicalFile();
            }
            catch (IOException e) {
                throw new FlexFrameworkException(e);
            }
        }

        return mArtifactsRootDirectory;
    }

    public File getTemporaryPlansRootDirectory()
    {
        // Not cached: each call rebuilds the path under the application root and passes it to
        // FlexFileUtils.ensureDirectory again.
        File output = new File(getApplicationRootDirectory(), "tempplans");
        FlexFileUtils.ensureDirectory(output);
        return output;
    }
}
