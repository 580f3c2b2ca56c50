/*
 * Writes an execute.sh that sets up the environment and launches the plugin JVM. The script turns
 * on set -e, defines variables and changes to the temp directory. It sources the plugin's
 * bin/setup.sh if present, chooses JAVA_HOME and echoes version details. It then runs java with
 * the plugin classpath and arguments, giving PluginLauncher the implementation class and execution
 * root directory. Private helpers build the variables, classpath and java path, while getJavaArgs
 * and getServerType come from PluginExecuteScript.
 */
package jaltenix.css.model.execution.plugin.commands;

import jaltenix.css.model.CSSVersion;
import jaltenix.css.model.execution.endpoint.EndPoint;
import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.css.plugin.PluginLauncher;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * UnixPluginExecuteScript.java
 *
 * Generates the execute.sh script that launches the plugin process.
 */
public class UnixPluginExecuteScript extends PluginExecuteScript {

    private static final String CLZ_NAM = UnixPluginExecuteScript.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Creates or overwrites execute.sh in the target directory and returns that file. Write errors
     * propagate as IOException, and the try block closes all three writers.
     */
    @Override
    public File generateScript(final PluginExecutionPlan pPlan, final File pTargetLocation)
            throws IOException {
        final EndPoint endPoint = pPlan.getEndPoint();
        final String endPointInternalDir = pPlan.getPluginExecutionContext().getInternalDirectory();
        final String executionRootDir = pPlan.getPluginExecutionContext().getExecutionRootDirectory();
        final String scriptName = "execute.sh";
        final File scriptFile = new File(pTargetLocation, scriptName);
        try (final FileOutputStream fw = new FileOutputStream(scriptFile);
             final OutputStreamWriter writer = new OutputStreamWriter(fw, StandardCharsets.UTF_8);
             final BufferedWriter bWriter = new BufferedWriter(writer)) {
            final String endPointPluginDir = pPlan.getPluginExecutionContext().getPluginVersionDirectory(pPlan.getPluginCode(),
                    pPlan.getPluginVersion());
            final String endPointSetupFile = endPointPluginDir + "/bin/setup.sh";
            final String tempEndPointSetupFile = endPointInternalDir + "/setup.sh";
            // set -e is enabled when BASH_VERSINFO is empty, meaning a non-bash shell, or when its
            // major version is 4 or more. Older bash runs without it.
            bWriter.write("if [ \"x${BASH_VERSINFO}\" = \"x\" ] || [ \"${BASH_VERSINFO}\" -ge \"4\" ]" );
            bWriter.newLine();
            bWriter.write("then");
            bWriter.newLine();
            bWriter.write("  set -e");
            bWriter.newLine();
            bWriter.write("fi");
            bWriter.newLine();
            bWriter.newLine();
            // The variables must come before the cd line, since it expands CSS_TEMP_DIR.
            bWriter.write(getVariables(pPlan));
            bWriter.newLine();
            bWriter.write("cd $CSS_TEMP_DIR");
            bWriter.newLine();
            bWriter.write("if [ -f \"" + endPointSetupFile + "\" ]");
            bWriter.newLine();
            bWriter.write("then");
            bWriter.newLine();
            // tr strips carriage returns so a setup.sh saved with Windows line endings still runs.
            // The copy goes to the internal directory, leaving the plugin's file untouched.
            // Sourcing it with a dot keeps its exports in this shell.
            bWriter.write("  tr -d '\\r' < \"" + endPointSetupFile + "\" > \"" + tempEndPointSetupFile + "\"");
            bWriter.newLine();
            bWriter.write("  chmod 700 \"" + tempEndPointSetupFile + "\"");
            bWriter.newLine();
            bWriter.write("  . \"" + tempEndPointSetupFile + "\"");
            bWriter.newLine();
            bWriter.write("fi");
            bWriter.newLine();
            bWriter.newLine();
            final String jhVar = "JALTENIX_CSS_JAVA_HOME";
            // JALTENIX_CSS_JAVA_HOME, which setup.sh may set, takes priority. Otherwise JAVA_HOME
            // is restored to the server JVM's home as captured in the generated variables.
            bWriter.write("if [ \"x${" + jhVar + "}\" = \"x\" ]; then");
            bWriter.newLine();
            bWriter.write("  export JAVA_HOME=${" + "JAVA_HOME_ORIG}");
            bWriter.newLine();
            bWriter.write("else");
            bWriter.newLine();
            bWriter.write("  export JAVA_HOME=${" + jhVar + "}");
            bWriter.newLine();
            bWriter.write("fi");
            bWriter.newLine();
            // The product version is fixed when the script is generated, while plugin code and
            // version are expanded when it runs.
            bWriter.write("echo \"ConfigSnapshot version: " + CSSVersion.singleton().getFullVersion() + "\"");
            bWriter.newLine();
            bWriter.write("echo \"ConfigSnapshot Plugin : ${CSS_PLUGIN_CODE} - version: ${CSS_PLUGIN_VERSION}\"");
            bWriter.newLine();
            bWriter.write("echo \"ConfigSnapshot Server: " + getServerType() + "\"");
            bWriter.newLine();
            bWriter.write("echo \"ConfigSnapshot EndPoint type: LOCALHOST, os: " + endPoint.getOperatingSystemType().name() + "\"");
            bWriter.newLine();
            bWriter.write("echo \"Java Home: ${JAVA_HOME}\"");
            bWriter.newLine();
            bWriter.newLine();

            final StringBuilder javaCmd = new StringBuilder();
            javaCmd.append(getJavaExecutable(endPoint));
            // The quotes keep the shell from globbing the * entries, which java itself expands to
            // the jars in those directories.
            javaCmd.append(" -cp \"");
            javaCmd.append(getClasspath(pPlan));
            javaCmd.append("\" ");
            javaCmd.append(getJavaArgs());
            javaCmd.append(" ");
            javaCmd.append(PluginLauncher.class.getName());
            javaCmd.append(" ");
            javaCmd.append(pPlan.getPluginOpImplClazz());
            javaCmd.append(" ");
            javaCmd.append(executionRootDir);
            LOG.logFine("generateProcessScript", "generated java command: {0}", javaCmd.toString());
            bWriter.append(javaCmd.toString());

            bWriter.newLine();
            bWriter.flush();
        }
        return scriptFile;
    }

    /**
     * JAVA_HOME is first set to the generating JVM's java.home and copied into JAVA_HOME_ORIG, so
     * a JAVA_HOME changed by setup.sh does not alter the fallback. CSS_TEMP_DIR is not exported
     * and stays local to the script, while plugin code and version are exported to the java
     * process.
     */
    private String getVariables(final PluginExecutionPlan pPlan) {
        final StringBuilder variables = new StringBuilder();
        variables.append("JAVA_HOME=\"");
        String javaHome = System.getProperty("java.home");
        variables.append(javaHome);
        variables.append("\"\n");
        variables.append("JAVA_HOME_ORIG=${JAVA_HOME}");
        variables.append("\n");
        variables.append("CSS_TEMP_DIR=\"");
        variables.append(pPlan.getPluginExecutionContext().getTempDirectory());
        variables.append("\"\n");
        variables.append("export CSS_PLUGIN_CODE=\"");
        variables.append(pPlan.getPluginCode());
        variables.append("\"\n");
        variables.append("export CSS_PLUGIN_VERSION=\"");
        variables.append(pPlan.getPluginVersion());
        variables.append("\"\n");
        return variables.toString();
    }

    private String getClasspath(final PluginExecutionPlan pPlan) {
        final String endPointPluginDir = pPlan.getPluginExecutionContext().getPluginVersionDirectory(pPlan.getPluginCode(),
                pPlan.getPluginVersion());
        // The plugin's lib jars come first, then core, then any extra entries from
        // JALTENIX_CSS_PLUGIN_CLASSPATH, using ':' as the Unix path separator.
        return endPointPluginDir + "/lib/*:" +
                endPointPluginDir + "/core/*:${JALTENIX_CSS_PLUGIN_CLASSPATH}";
    }

    /**
     * The second entry is the literal ${JALTENIX_CSS_PLUGIN_JAVA_ARGS}. The shell expands it at
     * run time, and because it is unquoted it can yield several arguments or none.
     */
    @Override
    protected List<String> getAdditionalJavaArgs() {
        return Arrays.asList(
                "-Djava.security.egd=file:/dev/./urandom",
                String.format("${%s}", "JALTENIX_CSS_PLUGIN_JAVA_ARGS")
        );
    }

    /**
     * The endpoint is used only for logging. The literal ${JAVA_HOME} never ends in a separator,
     * so one is always added, giving ${JAVA_HOME}/bin/java when the generating JVM uses /.
     */
    protected String getJavaExecutable(final EndPoint endpoint) {
        final String methodName = "getJavaExecutable";
        LOG.logFinestEntering(methodName, endpoint);
        String javaHome = "${JAVA_HOME}";
        if (!javaHome.endsWith(File.separator)) {
            javaHome = javaHome.concat(File.separator);
        }
        javaHome = javaHome.concat("bin" + File.separator + "java");
        LOG.logFinestExiting(methodName, javaHome);
        return javaHome;
    }
}
