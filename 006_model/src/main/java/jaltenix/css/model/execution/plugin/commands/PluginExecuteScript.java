package jaltenix.css.model.execution.plugin.commands;

import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the script that starts the plugin process of an execution.
 */
public abstract class PluginExecuteScript {

    /**
     * Writes the script into the folder and returns it.
     */
    public abstract File generateScript(PluginExecutionPlan pPlan, File pTargetLocation) throws IOException;

    /**
     * The JVM options of the plugin process: UTF-8 files, then the end point's own.
     */
    protected String getJavaArgs() {
        List<String> args = new ArrayList<>();
        // Encoding comes first and the end point's options after it. With extra options [-Xmx1g]
        // the result is "-Dfile.encoding=UTF-8 -Xmx1g".
        args.add("-Dfile.encoding=UTF-8");
        args.addAll(getAdditionalJavaArgs());
        // Joined by single spaces with no quoting.
        return String.join(" ", args);
    }

    /**
     * The kind of server that starts the process.
     */
    protected String getServerType() {
        return FlexCommonUtils.isTomcat() ? "Tomcat" : "Standalone";
    }

    protected List<String> getAdditionalJavaArgs() {
        // No extra options by default; a new list on every call.
        return new ArrayList<>();
    }
}
