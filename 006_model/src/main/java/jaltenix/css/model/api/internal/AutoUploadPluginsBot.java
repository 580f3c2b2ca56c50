/*
 * A singleton Runnable that uploads the startup CSV data in a fixed order: sequence blocks,
 * security groups, then the three settings files. It then installs the bundled plugin zips in name
 * order. The upload-complete flag on CSSServer is set only when every step ran without an
 * exception escaping and stop was not called. The user name and the internal execution mode are
 * set for the run, and the root context is always removed at the end.
 */
package jaltenix.css.model.api.internal;

import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.core.services.services.AutoUploadFileLoader;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.api.AutoUploadAPI;
import jaltenix.css.model.plugin.PluginZIP;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Runs once at startup: loads the seed data (sequence blocks, security groups, system settings),
 * installs the plugin zips bundled in the plugins root, and then marks the upload complete, which
 * lets requests run.
 */
public class AutoUploadPluginsBot implements Runnable {

    private static final String CLZ_NAM = AutoUploadPluginsBot.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Each file is loaded separately and passed with its name and hash.
     */
    private static final List<String> DB_PROPERTIES_FILES = List.of("CSS_GENERAL_SETTINGS.csv", "SECURITY_SETTINGS.csv", "PASSWORD_POLICY.csv");

    private static final AutoUploadPluginsBot sSingleton = new AutoUploadPluginsBot();

    /**
     * Volatile so that stop, called from another thread, is seen by the running loops.
     */
    private volatile boolean mStopped;

    private AutoUploadPluginsBot() {
    }

    public static AutoUploadPluginsBot singleton() {
        return sSingleton;
    }

    public void stop() {
        mStopped = true;
    }

    @Override
    public void run() {
        final String methodName = "run";
        LOG.logInfoEntering(methodName);
        // The uploads run under the bot's class name as user, in internal execution mode, which
        // the finally block ends.
        FlexContext.singleton().getUserProfile().setUserName(getClass().getSimpleName());
        FlexCoreContext.singleton().initiateInternalExecution();
        try {
            AutoUploadAPI api = new AutoUploadAPI();
            api.autoUploadSequenceBlocks(new AutoUploadFileLoader("SequenceBlocks.csv").getCSVFile());
            api.autoUploadSecurity(new AutoUploadFileLoader("SecurityGroups.csv").getCSVFile());
            for (String fileName : DB_PROPERTIES_FILES) {
                AutoUploadFileLoader loader = new AutoUploadFileLoader(fileName);
                api.autoUploadDBPropertiesData(loader.getCSVFile(), fileName, loader.getFileHash(), true);
            }
            installBundledPlugins();
            // A stop during installation returns early from installBundledPlugins, so the server
            // is then not marked complete.
            if (!mStopped) {
                CSSServer.singleton().setAutoUploadComplete(true);
            }
        } catch (Exception e) {
            // Any failure in the CSV uploads skips the remaining steps, and the completion flag is
            // never set.
            LOG.logSevere(methodName, e, "Auto upload failed");
        } finally {
            FlexCoreContext.singleton().endInternalExecution();
            FlexContext.singleton().removeRootContext();
        }
        LOG.logInfoExiting(methodName);
    }

    /**
     * Installs each plugin zip found in the plugins root; a zip that fails is reported and the
     * others are still installed.
     */
    private void installBundledPlugins() {
        final String methodName = "installBundledPlugins";
        // listFiles returns null when the root is not a readable directory, and then nothing is
        // installed.
        File[] zips = CSSServer.singleton().getPluginsInstallRootDirectory().listFiles((dir, name) -> name.endsWith(".zip"));
        if (zips == null) {
            return;
        }
        // Sorting by path gives a repeatable, alphabetical install order.
        Arrays.sort(zips);
        for (File zip : zips) {
            if (mStopped) {
                return;
            }
            try {
                new PluginZIP(zip).install();
            } catch (RuntimeException e) {
                LOG.logSevere(methodName, e, "Installing plugin zip {0} failed", zip);
            }
        }
    }
}
