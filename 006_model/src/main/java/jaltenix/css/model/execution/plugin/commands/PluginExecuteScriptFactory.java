/*
 * Picks the script writer for the operating system of this host. A fresh EndPoint reads os.name on
 * each call: a name starting with "windows", in any case, gives the Windows script, and anything
 * else, including a missing property, gives the Unix script.
 */
package jaltenix.css.model.execution.plugin.commands;

import jaltenix.css.model.execution.endpoint.EndPoint;
import jaltenix.css.model.execution.endpoint.OperatingSystemType;

/**
 * The execute script of the end point's operating system.
 */
public class PluginExecuteScriptFactory {

    private PluginExecuteScriptFactory() {
    }

    public static PluginExecuteScript getInstance() {
        if (new EndPoint().getOperatingSystemType() == OperatingSystemType.WINDOWS) {
            return new WindowsPluginExecuteScript();
        }
        return new UnixPluginExecuteScript();
    }
}
