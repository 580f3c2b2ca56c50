package jaltenix.css.model.execution.plugin.lifecycle;

import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.css.plugin.PluginResult;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;

/**
 * The steps of running a plugin operation on an end point: prepare its folders, install the
 * plugin, deliver the inputs, run, and bring the outputs back; the end point is disconnected and
 * purged whatever happens.
 */
public abstract class PluginExecutionLifecycle {

    private static final String CLZ_NAM = PluginExecutionLifecycle.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Work folders older than this are purged.
     */
    private static final long WORK_DIRECTORY_RETENTION_MILLIS = 2L * 24 * 60 * 60 * 1000;

    private final PluginExecutionPlan mPlan;

    protected PluginExecutionLifecycle(PluginExecutionPlan pPlan) {
        mPlan = pPlan;
    }

    public PluginExecutionPlan getPlan() {
        return mPlan;
    }

    /**
     * Runs the steps in order; the first that throws skips the rest, and its exception reaches the
     * caller.
     */
    public PluginResult execute() throws FlexCheckedException {
        final String methodName = "execute";
        LOG.logInfoEntering(methodName, mPlan);
        PluginResult result;
        try {
            initialize();
            installPlugin();
            deliverInputFiles();
            result = executePluginOperation();
            retrieveOutputFiles();
        } finally {
            // Runs on success and on failure, disconnecting before purging.
            disconnect();
            purgeEndPoint();
        }
        // Reached only when every step succeeded.
        LOG.logInfoExiting(methodName, result);
        return result;
    }

    protected abstract void initialize() throws FlexCheckedException;

    protected abstract void installPlugin() throws FlexCheckedException;

    protected abstract void deliverInputFiles() throws FlexCheckedException;

    protected abstract PluginResult executePluginOperation() throws FlexCheckedException;

    protected abstract void retrieveOutputFiles() throws FlexCheckedException;

    public abstract void disconnect();

    protected abstract void purgeEndPoint();

    /**
     * Deletes the execution folders under &lt;application root&gt;/work not changed for two days.
     */
    public static void purgeWorkDirectory(File pApplicationRoot) {
        final String methodName = "purgeWorkDirectory";
        // Only folders directly under work are looked at; null, when work is missing or
        // unreadable, purges nothing.
        File[] folders = new File(pApplicationRoot, "work").listFiles(File::isDirectory);
        if (folders != null) {
            long limit = System.currentTimeMillis() - WORK_DIRECTORY_RETENTION_MILLIS;
            for (File folder : folders) {
                // Judged by the folder's own time; a time that cannot be read reports 0 and counts
                // as old.
                if (folder.lastModified() < limit) {
                    LOG.logInfo(methodName, "Purging work folder {0}", folder);
                    FlexFileUtils.deleteDirectorySafely(folder);
                }
            }
        }
    }
}
