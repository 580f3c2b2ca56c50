/*
 * Writes a Windows batch file named execute.bat into the given directory and returns it; when run,
 * the batch starts a JVM that runs PluginLauncher for the plan's plugin operation class.
 * generateScript writes the lines in a fixed order: set variables, change to the temp directory,
 * run the plugin's optional setup.bat, choose JAVA_HOME, echo version details, then the java
 * command line. getVariables, getClasspath and getJavaExecutable each return one piece of that
 * text, and getAdditionalJavaArgs overrides a parent hook with a placeholder resolved by the batch
 * at run time. Delayed expansion (!VAR!) is switched on first so variables changed inside
 * parenthesised blocks are read when the line runs.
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
import java.util.List;

/**
 * Localhost specific {@link PluginExecuteScript} used for Windows operating systems.
 */
public class WindowsPluginExecuteScript extends PluginExecuteScript {
  private static final String CLZ_NAM = WindowsPluginExecuteScript.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  @Override
  public File generateScript(final PluginExecutionPlan plan, final File targetLocation) throws IOException {
    final EndPoint endPoint = plan.getEndPoint();
    final String endPointInternalDir = plan.getPluginExecutionContext().getInternalDirectory();
    final String executionRootDir = plan.getPluginExecutionContext().getExecutionRootDirectory();
    final String scriptName = "execute.bat";
    // FileOutputStream truncates any existing execute.bat, so each call produces a complete new
    // script.
    final File scriptFile = new File(targetLocation, scriptName);
    try (FileOutputStream fileStream = new FileOutputStream(scriptFile);
        OutputStreamWriter writer = new OutputStreamWriter(fileStream, StandardCharsets.UTF_8);
        BufferedWriter bWriter = new BufferedWriter(writer)) {
      final String endPointPluginDir = plan.getPluginExecutionContext().getPluginVersionDirectory(plan.getPluginCode(), plan.getPluginVersion());
      final String endPointSetupFile = endPointPluginDir + "\\bin\\setup.bat";
      // The setup script is copied into the internal directory and called from there; call returns
      // control to this batch afterwards, so the java line below still runs.
      final String tempEndPointSetupFile = endPointInternalDir + "\\setup.bat";

      bWriter.write("@echo off");
      bWriter.newLine();
      bWriter.write("setlocal enabledelayedexpansion");
      bWriter.newLine();
      bWriter.write(getVariables(plan));
      bWriter.newLine();
      // Changing into CSS_TEMP_DIR, together with -Duser.dir below, makes relative paths in the
      // plugin resolve to the temp directory.
      bWriter.write("cd !CSS_TEMP_DIR!");
      bWriter.newLine();
      bWriter.write("if exist \"" + endPointSetupFile + "\" (");
      bWriter.newLine();
      bWriter.write("  copy \"" + endPointSetupFile + "\" \"" + tempEndPointSetupFile + "\" >NUL");
      bWriter.newLine();
      bWriter.write("  call \"" + tempEndPointSetupFile + "\"");
      bWriter.newLine();
      bWriter.write(")");
      bWriter.newLine();
      bWriter.newLine();

      String javaHomeVar = "JALTENIX_CSS_JAVA_HOME";
      // set the correct java home.
      bWriter.write("if NOT DEFINED " + javaHomeVar + " (");
      bWriter.newLine();
      bWriter.write("  set JAVA_HOME=!JAVA_HOME_ORIG!");
      bWriter.newLine();
      bWriter.write(") else (");
      bWriter.newLine();
      bWriter.write("  set JAVA_HOME=!" + javaHomeVar + "!");
      bWriter.newLine();
      bWriter.write(")");
      bWriter.newLine();

      // echo the versions and environment in use.
      bWriter.write("echo ConfigSnapshot version: " + CSSVersion.singleton().getFullVersion());
      bWriter.newLine();
      bWriter.write("echo ConfigSnapshot Plugin : %CSS_PLUGIN_CODE% - version: %CSS_PLUGIN_VERSION%");
      bWriter.newLine();
      bWriter.write("echo ConfigSnapshot Server: " + getServerType());
      bWriter.newLine();
      bWriter.write("echo ConfigSnapshot EndPoint type: LOCALHOST, os: " + endPoint.getOperatingSystemType().name());
      bWriter.newLine();
      bWriter.write("echo Java Home: %JAVA_HOME%");
      bWriter.newLine();
      bWriter.newLine();

      // the java command line.
      final StringBuilder javaCmd = new StringBuilder();
      // Produces a quoted path such as "!JAVA_HOME!\bin\java", so a JAVA_HOME containing spaces
      // still works.
      javaCmd.append(getJavaExecutable(endPoint));

      javaCmd.append(" -cp \"");
      javaCmd.append(getClasspath(plan));
      javaCmd.append("\" ");
      javaCmd.append(getJavaArgs());
      javaCmd.append(" ");
      javaCmd.append("-Duser.dir=%CSS_TEMP_DIR%");
      javaCmd.append(" ");
      javaCmd.append(PluginLauncher.class.getName());
      javaCmd.append(" ");
      javaCmd.append(plan.getPluginOpImplClazz());
      javaCmd.append(" ");
      // The execution root directory is the last, unquoted argument passed to PluginLauncher after
      // the operation class name.
      javaCmd.append(executionRootDir);

      LOG.logFine("generateScript", "generated java command: {0}", new Object[] { javaCmd.toString() });

      bWriter.append(javaCmd.toString());
      bWriter.newLine();
      bWriter.flush();
    }
    return scriptFile;
  }

  /**
   * Each variable becomes one set line. JAVA_HOME starts as the java.home of the JVM running this
   * generator; for example, C:\jdk yields "set JAVA_HOME=C:\jdk" followed by "set
   * JAVA_HOME_ORIG=!JAVA_HOME!".
   */
  private String getVariables(final PluginExecutionPlan plan) {
    final StringBuilder variables = new StringBuilder();
    variables.append("set JAVA_HOME=");
    final String javaHome = System.getProperty("java.home");
    variables.append(javaHome);
    variables.append("\n");
    // save the value of JAVA_HOME in a second variable.
    variables.append("set JAVA_HOME_ORIG=!JAVA_HOME!");
    variables.append("\n");
    variables.append("set CSS_TEMP_DIR=");
    variables.append(plan.getPluginExecutionContext().getTempDirectory());
    variables.append("\n");
    variables.append("set CSS_PLUGIN_CODE=");
    variables.append(plan.getPluginCode());
    variables.append("\n");
    variables.append("set CSS_PLUGIN_VERSION=");
    variables.append(plan.getPluginVersion());
    variables.append("\n");

    return variables.toString();
  }

  private String getClasspath(final PluginExecutionPlan plan) {
    // With a plugin version directory D:\p\x\1 the result is
    // D:\p\x\1\lib\*;D:\p\x\1\core\*;%JALTENIX_CSS_PLUGIN_CLASSPATH%.
    final String endPointPluginDir = plan.getPluginExecutionContext().getPluginVersionDirectory(plan.getPluginCode(), plan.getPluginVersion());
    // Wildcard entries take every jar in lib and core; JALTENIX_CSS_PLUGIN_CLASSPATH is appended
    // at run time and adds nothing if undefined.
    return endPointPluginDir + "\\lib\\*;" + endPointPluginDir + "\\core\\*;%JALTENIX_CSS_PLUGIN_CLASSPATH%";
  }

  @Override
  protected List<String> getAdditionalJavaArgs() {
    // The batch expands this placeholder when it runs, so JVM options can be supplied through the
    // environment or setup.bat; it expands to nothing if undefined.
    return List.of("%JALTENIX_CSS_PLUGIN_JAVA_ARGS%");
  }

  private String getJavaExecutable(final EndPoint endpoint) {
    final String methodName = "getJavaExecutable";
    LOG.logFinestEntering(methodName, new Object[] { endpoint });
    // The literal ends in "!", so the separator check below always appends File.separator of the
    // JVM running this generator before bin and java are added.
    String javaHome = "\"!JAVA_HOME!";
    if (!javaHome.endsWith(File.separator)) {
      javaHome = javaHome.concat(File.separator);
    }
    javaHome = javaHome.concat("bin" + File.separator + "java\"");
    LOG.logFinestExiting(methodName, javaHome);
    return javaHome;
  }
}
