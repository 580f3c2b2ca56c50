/*
 * Runs a command line as a child process on this host and returns its exit code. execute gathers
 * the secure values of the plugin context's data sources and copies the server environment minus
 * filtered variables. It starts the process in the context's temp directory and attaches one
 * PluginProcessStreamLogger each to stdout and stderr, both masking those values. When the process
 * ends or fails, the finally block wakes FlexLogBuffer, destroys the process and closes both
 * loggers.
 */
package jaltenix.css.model.execution.plugin.commands;

import jaltenix.css.model.execution.plugin.FlexLogBuffer;
import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * LocalPluginCommand.java
 *
 * Command that executes on the current localhost system.
 */
public class LocalPluginCommand {

    private static final String CLZ_NAM = LocalPluginCommand.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public LocalPluginCommand() {
        // default constructor
    }

    /**
     * Returns the child's exit value, or -99 when the failure happened before a process was
     * created.
     */
    public int execute(final String pCommand, final PluginExecutionPlan pPlan)
            throws FlexCheckedException {
        Process process = null;
        PluginProcessStreamLogger out = null;
        PluginProcessStreamLogger err = null;
        int returnCode = -99;

        try {

            // Computed once before spawning so the stdout and stderr loggers mask the same set of
            // values.
            final List<String> secureValues = _contextSecureValues(pPlan.getPluginExecutionContext());
            final Map<String, String> serverEnvironment = System.getenv();
            final List<String> passedEnv = new ArrayList<>();
            for (final Map.Entry<String, String> entry : serverEnvironment.entrySet()) {
                // The upper-cased key is used only for matching; the original key and value are
                // what the child receives. For example, Java_Home becomes JAVA_HOME, contains
                // JAVA_ and is dropped.
                final String key = entry.getKey().toUpperCase();
                final String value = entry.getValue();
                if (_shouldPassToPluginProcess(key)) {
                    passedEnv.add(entry.getKey() + "=" + value );
                }
            }

            final File processWorkDir = new File(pPlan.getPluginExecutionContext().getTempDirectory());
            FlexFileUtils.ensureDirectory(processWorkDir);
            // Because an environment array is given, the child sees only the variables kept above,
            // not the full server environment. This exec overload splits the command string on
            // whitespace into arguments.
            process = Runtime.getRuntime().exec(pCommand,
                passedEnv.toArray(new String[0]), processWorkDir);
            // Each logger starts its own thread in its constructor, so both pipes are drained
            // while waitFor blocks. Otherwise a child that fills a pipe buffer could stall.
            out = getPluginProcessLogger(process.getInputStream(), pPlan, secureValues);
            err = getPluginProcessLogger(process.getErrorStream(), pPlan, secureValues);
            process.waitFor();
            returnCode = process.exitValue();
        } catch (final Throwable t) {
            LOG.logSevere("execute", "Unexpected Error executing remote plugin command", t);
            if (process != null) {
                returnCode = process.exitValue();
            }
            FlexCommonUtils.sleep(1000L);
            return returnCode;
        } finally {
            // Wakes the buffer before the process is destroyed and the loggers close, so queued
            // log entries can be handled.
            FlexLogBuffer.getInstance().wakeup();
            if (process != null) {
                process.destroy();
            }
            if (out != null) {
                out.close();
            }
            if (err != null) {
                err.close();
            }
        }
        return returnCode;
    }

    protected PluginProcessStreamLogger getPluginProcessLogger(final InputStream pInputStream,
                                                        final PluginExecutionPlan pPlan,
                                                        final List<String> pSecureValues) {
        return new PluginProcessStreamLogger(pInputStream, pPlan, pSecureValues);
    }

    /**
     * Matches substrings of the upper-cased name, not prefixes. MAX_MEMORY is dropped for
     * containing MEM, and SERVER_NAME for SERVER, while PATH and HOME pass.
     */
    private static boolean _shouldPassToPluginProcess(final String pEnvVar) {

        return !pEnvVar.contains("JAVA_") && !pEnvVar.contains("MW_") && !pEnvVar.contains("WL_") && !pEnvVar.contains("WLS_") &&
            !pEnvVar.contains("CLASSPATH") && !pEnvVar.contains("DERBY") && !pEnvVar.contains("WEBLOGIC") && !pEnvVar.contains("FMW") &&
            !pEnvVar.contains("MEM") && !pEnvVar.contains("SERVER") && !pEnvVar.contains("GLASSFISH") && !pEnvVar.contains("TOMCAT") &&
            !pEnvVar.contains("CATALINA") && !pEnvVar.contains("JVM") && !pEnvVar.contains("VM_TYPE") && !pEnvVar.contains("COHERENCE") &&
            !pEnvVar.contains("SAMPLES") && !pEnvVar.contains("ORACLE") && !pEnvVar.contains("BEA") && !pEnvVar.contains("PYTHON") &&
            !pEnvVar.contains("JRE") && !pEnvVar.contains("COMMON_COMPONENTS_HOME") && !pEnvVar.contains("ANT") && !pEnvVar.contains("MODULES") &&
            !pEnvVar.contains("NODEMANAGER") && !pEnvVar.contains("DOMAIN") && !pEnvVar.contains("FEATURES") && !pEnvVar.contains("DEBUG") &&
            !pEnvVar.contains("_RUNJAVA") && !pEnvVar.contains("JSSE_OPTS") && !pEnvVar.contains("JAVA_OPTS") && !pEnvVar.contains("ExitCode") &&
            !pEnvVar.contains("_RUNJDB") && !pEnvVar.contains("_EXECJAVA") && !pEnvVar.contains("MAINCLASS") && !pEnvVar.contains("LOGGING_MANAGER") &&
            !pEnvVar.contains("LOGGING_CONFIG") && !pEnvVar.contains("EXECUTABLE") && !pEnvVar.contains("DERIVED_JAVA_HOME");

    }

    /**
     * A HashSet removes duplicates shared by several data sources, so the returned order is not
     * fixed. A null data source list or null per-source values add nothing, giving an empty list.
     */
    private List<String> _contextSecureValues(final ExecutionContext pContext) {
        Set<String> secureValues = new HashSet<>();
        if (pContext.getDataSources() != null) {
            // collect the secure values of all data sources
            final List<PluginDataSourceInput> sources = pContext.getDataSources();
            for (PluginDataSourceInput source : sources) {
                if (source.getSecureValues() != null) {
                    secureValues.addAll(source.getSecureValues());
                }
            }
        }
        return new ArrayList<>(secureValues);
    }
}
