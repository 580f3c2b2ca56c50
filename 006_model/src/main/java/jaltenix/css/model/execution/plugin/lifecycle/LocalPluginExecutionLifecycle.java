/*
 * Runs a plugin operation on the local machine by overriding the steps of a parent lifecycle that
 * holds the plan. The steps create the endpoint directory tree and copy the plugin version from
 * the server directory when it is missing or its lib and core entry counts differ. They then copy
 * the inputs, write and run an execution script, read the result or exception back from serialized
 * files, and copy the outputs back. Data passes between steps only through files under the server
 * and endpoint execution-context directories. A per-plugin interned-string monitor and the static
 * PURGE_LOCK keep concurrent lifecycles in one JVM from installing the same plugin or purging the
 * application root at the same time.
 */
package jaltenix.css.model.execution.plugin.lifecycle;

import jaltenix.css.model.execution.endpoint.OperatingSystemType;
import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.css.model.execution.plugin.commands.LocalPluginCommand;
import jaltenix.css.model.execution.plugin.commands.PluginExecuteScript;
import jaltenix.css.model.execution.plugin.commands.PluginExecuteScriptFactory;
import jaltenix.css.model.plugin.PluginZIP;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.PluginResult;
import jaltenix.css.plugin.SerializationUtil;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * The lifecycle for Localhost type of end points.
 */
public class LocalPluginExecutionLifecycle extends PluginExecutionLifecycle {
    private static final String CLZ_NAM = LocalPluginExecutionLifecycle.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Static, so a single monitor is shared by every instance and only one purge of the
     * application root runs at a time; protected so subclasses can take the same lock.
     */
    protected static final Object PURGE_LOCK = new Object();

    /**
     * Creates a new instance of this lifecycle implementation.
     *
     * @param plan The {@link PluginExecutionPlan} that will be used to establish a lifecycle for.
     */
    public LocalPluginExecutionLifecycle(final PluginExecutionPlan plan) {
        super(plan);
    }

    @Override
    protected void initialize() throws FlexCheckedException {
        final String methodName = "initialize";
        LOG.logFineEntering(methodName);
        final ExecutionContext context = getPlan().getPluginExecutionContext();
        // All six context directories are passed to ensureDirectory here, before later steps copy
        // files into the input and internal directories and the script changes into the temp
        // directory.
        FlexFileUtils.ensureDirectory(new File(context.getApplicationRootDirectory()));
        FlexFileUtils.ensureDirectory(new File(context.getExecutionRootDirectory()));
        FlexFileUtils.ensureDirectory(new File(context.getInputDirectory()));
        FlexFileUtils.ensureDirectory(new File(context.getInternalDirectory()));
        FlexFileUtils.ensureDirectory(new File(context.getOutputDirectory()));
        FlexFileUtils.ensureDirectory(new File(context.getTempDirectory()));
        LOG.logFineExiting(methodName);
    }

    /**
     * Counts direct entries, files and subdirectories alike. It returns 0 for a missing folder,
     * and also when listFiles returns null, as for a path that is not a directory.
     */
    private int _totalFiles(File folder) {
        if (folder.exists()) {
            final File[] content = folder.listFiles();
            return (content != null ? content.length : 0);
        }
        return 0;
    }

    @Override
    protected void installPlugin() throws FlexCheckedException {
        final String methodName = "installPlugin";
        LOG.logFineEntering(methodName);

        final String pluginCode = getPlan().getPluginCode();
        final String pluginVersion = getPlan().getPluginVersion();
        final File serverPluginVersionDir = new File(
                PluginZIP.getPluginVersionDirectoryOnServer(pluginCode, pluginVersion));
        final File endPointPluginVersionDir = new File(getPlan().getPluginExecutionContext()
                .getPluginVersionDirectory(pluginCode, pluginVersion));

        // intern() returns one canonical string per plugin code, such as "abc-Localhost", so
        // installs of any version of the same plugin share a monitor in this JVM while different
        // plugins run in parallel.
        synchronized ((pluginCode + "-Localhost").intern()) {
            boolean installPlugin = !endPointPluginVersionDir.exists();
            if (!installPlugin) {
                // check that the server still has the same data.
                final int serverFileCount = _totalFiles(new File(serverPluginVersionDir, "lib")) + _totalFiles(
                        new File(serverPluginVersionDir, "core"));
                final int endpointFileCount = _totalFiles(new File(endPointPluginVersionDir, "lib")) + _totalFiles(
                        new File(endPointPluginVersionDir, "core"));

                if (serverFileCount != endpointFileCount) {
                    installPlugin = true;
                    LOG.logInfo(methodName, "Plugin {0}-{1} on Localhost is NOT up to date, delete and reinstall.",
                            new Object[] { pluginCode, pluginVersion });
                    // The stale copy is removed first, so the copy below writes into a directory
                    // that does not yet exist.
                    FlexFileUtils.deleteDirectorySafely(endPointPluginVersionDir);
                } else {
                    LOG.logInfo(methodName, "Plugin {0}-{1} on Localhost is up to date.",
                            new Object[] { pluginCode, pluginVersion });
                }
            }
            if (installPlugin) {
                LOG.logInfo(methodName, "Installing {0}-{1} on {2}.",
                        new Object[] { pluginCode, pluginVersion, endPointPluginVersionDir });

                boolean success = false;
                try {
                    // target does not yet exist.
                    FileUtils.copyDirectory(serverPluginVersionDir, endPointPluginVersionDir, false);
                    success = true;
                } catch (IOException e) {
                    throw new FlexCheckedException(
                            "Failed to copy plugin to destination:" + endPointPluginVersionDir,
                            e);
                } finally {
                    // Any failure, including an unchecked exception, removes the partial copy, so
                    // the next call finds no directory and installs again.
                    if (!success) {
                        FlexFileUtils.deleteDirectorySafely(endPointPluginVersionDir);
                    }
                }

                // remove old versions.
                removeOldPluginVersions(endPointPluginVersionDir.getParentFile());
            }
        }
        LOG.logFineExiting(methodName);
    }

    /**
     * We will keep at most two versions of this plugin.
     */
    private void removeOldPluginVersions(File endPointPluginDir) {
        final String methodName = "removeOldPluginVersions";
        final File[] pluginVersions = endPointPluginDir.listFiles();
        // A null listing, or two or fewer entries, leaves everything in place. With four versions
        // the list is sorted newest first and indexes 2 and 3 are deleted.
        if(pluginVersions != null && pluginVersions.length > 2) {
            // sort the files based on the most recent date and keep the most recent two.
            Arrays.sort(pluginVersions, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            for(int count = 2; count < pluginVersions.length; count++) {
                try {
                    LOG.logInfo(methodName, "Deleting old version {0}.", new Object[] { pluginVersions[count] });
                    FlexFileUtils.delete(pluginVersions[count]);
                } catch(Exception e) {
                    LOG.logWarning(methodName, e, "Failed to purge plugin version {0}.",
                            new Object[] { pluginVersions[count] });
                }
            }
        }
    }

    @Override
    protected void deliverInputFiles() throws FlexCheckedException {
        final String methodName = "deliverInputFiles";
        LOG.logInfoEntering(methodName);
        final String serverInputsDir = getPlan().getServerExecutionContext().getInputDirectory();
        final String endPointInputsDir = getPlan().getPluginExecutionContext().getInputDirectory();
        try {
            LOG.logInfo(methodName, "copy {0} -> {1}", new Object[] { serverInputsDir, endPointInputsDir });
            // Copies the server input directory's contents into the endpoint input directory; any
            // exception, unchecked ones included, is wrapped with the target path.
            FileUtils.copyDirectory(new File(serverInputsDir), new File(endPointInputsDir));
        } catch (Exception e) {
            throw new FlexCheckedException(
                    "Failed to copy input files to destination:" + endPointInputsDir, e);
        }

        LOG.logInfoExiting(methodName);
    }

    @Override
    protected PluginResult executePluginOperation() throws FlexCheckedException {
        final String methodName = "executePluginOperation";
        LOG.logInfoEntering(methodName);
        PluginResult result = null;
        final File serverInternalDir = new File(getPlan().getServerExecutionContext().getInternalDirectory());
        final File endPointInternalDir = new File(getPlan().getPluginExecutionContext().getInternalDirectory());
        final File contextSerFile = new File(serverInternalDir, "context.ser");
        int returnCode = 0;
        try {
            final PluginExecuteScript script = PluginExecuteScriptFactory.getInstance();
            // The script is generated in the server internal directory and then copied into the
            // endpoint internal directory, keeping its file name (execute.bat on Windows).
            final File executeScriptOnServer = script.generateScript(getPlan(), serverInternalDir);
            FileUtils.copyFileToDirectory(executeScriptOnServer, endPointInternalDir);

            // The plugin execution context is serialized to context.ser, copied to the endpoint,
            // and the server copy deleted; the finally block below repeats the delete if a failure
            // came first.
            SerializationUtil.getInstance().serialize(getPlan().getPluginExecutionContext(), contextSerFile);
            FileUtils.copyFileToDirectory(contextSerFile, endPointInternalDir);
            FlexFileUtils.deleteFileSafely(contextSerFile);

            File executeScriptOnEndpoint = new File(endPointInternalDir, executeScriptOnServer.getName());
            if(getPlan().getEndPoint().getOperatingSystemType() == OperatingSystemType.UNIX) {
                final LocalPluginCommand pluginCmd = getPluginCommand();
                // On UNIX the copied script gets mode 754 so its owner can execute it; the return
                // code of chmod is not checked.
                pluginCmd.execute("chmod 754 " + executeScriptOnEndpoint.getAbsolutePath(), getPlan());
            }

            final LocalPluginCommand pluginCmd = getPluginCommand();
            // The script's return code decides below whether exception.ser or result.ser is read.
            returnCode = pluginCmd.execute(executeScriptOnEndpoint.getAbsolutePath(), getPlan());
            LOG.logInfo(methodName, "Execution for {0} completed with return code {1}.",
                        new Object[] { getPlan().getPluginCode(), String.valueOf(returnCode) });
        } catch (IOException ioe) {
            // Only IOException is caught here; other failures propagate unchanged after the
            // finally block runs.
            LOG.logWarning(methodName, ioe, "An exception occurred during plugin invocation.", new Object[0]);
            throw new FlexCheckedException("An exception occurred during plugin invocation", ioe);
        } finally {
            // cleanup after ourselves.
            if (contextSerFile.exists()) {
                FlexFileUtils.deleteFileSafely(contextSerFile);
            }
        }

        // check the result object, or the exception and mark as appropriate...
        try {
            // A nonzero code reads exception.ser: a FlexCheckedException is rethrown as it is, any
            // other object becomes the cause of a new one, and a null read gives a generic
            // failure.
            if (returnCode != 0) {
                final Serializable exception = SerializationUtil.getInstance().deserialize(new File(endPointInternalDir, "exception.ser"));
                if (exception != null) {
                    if(exception instanceof FlexCheckedException) {
                        throw ((FlexCheckedException)exception);
                    }

                    throw new FlexCheckedException("An unexpected exception was thrown during plugin execution", (Throwable)exception);
                }

                throw new FlexCheckedException("Plugin execution failed but no exception was returned");
            }

            // A zero code reads result.ser from the endpoint internal directory and casts it to
            // PluginResult.
            result = (PluginResult)SerializationUtil.getInstance().deserialize(new File(endPointInternalDir, "result.ser"));
        } catch (IOException e) {
            final String msg = "Unable to retrieve fault data. Please check the plugin or server logs for more details";
            LOG.logWarning(methodName, e, msg, new Object[0]);
            throw new FlexCheckedException(msg);
        }

        LOG.logInfoExiting(methodName, result);
        return result;
    }

    /**
     * Creates the command used to run processes on the end point.
     * @return The {@link LocalPluginCommand} to use.
     */
    protected LocalPluginCommand getPluginCommand() {
        // A new command is made on each call, so the chmod and the script run use separate
        // instances; subclasses can override this to supply a different command.
        return new LocalPluginCommand();
    }

    @Override
    protected void retrieveOutputFiles() throws FlexCheckedException {
        final String methodName = "retrieveOutputFiles";
        LOG.logInfoEntering(methodName);

        final String serverOutputsDir = getPlan().getServerExecutionContext().getOutputDirectory();
        final String endPointOutputsDir = getPlan().getPluginExecutionContext().getOutputDirectory();

        try {
            LOG.logInfo(methodName, "copy {0} -> {1}", new Object[] { endPointOutputsDir, serverOutputsDir });
            // The reverse of deliverInputFiles: the endpoint output directory is copied into the
            // server output directory.
            FileUtils.copyDirectory(new File(endPointOutputsDir), new File(serverOutputsDir));
        } catch (Exception e) {
            throw new FlexCheckedException(
                    "Failed to copy output files from:" + endPointOutputsDir, e);
        }

        LOG.logInfoExiting(methodName);
    }

    @Override
    public void disconnect() {
        // localhost - do nothing.
    }

    @Override
    protected void purgeEndPoint() {
        // isPurgeTime is checked before taking the lock; inside it, the parent's
        // purgeWorkDirectory runs on the plugin application root directory.
        if(EndPointPurgeTracker.singleton().isPurgeTime()) {
            synchronized(PURGE_LOCK) {
                final String pluginApplicationRoot = getPlan().getPluginExecutionContext().getApplicationRootDirectory();
                super.purgeWorkDirectory(new File(pluginApplicationRoot));
            }
        }
    }
}
