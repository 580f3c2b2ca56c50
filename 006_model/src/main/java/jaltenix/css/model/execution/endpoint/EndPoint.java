package jaltenix.css.model.execution.endpoint;

import jaltenix.css.model.CSSServer;

import java.io.File;

/**
 * The machine plugin processes run on: this host. Its root is a folder of its own under the
 * application root, so the plugin copies and work folders of the end point stay apart from the
 * server's.
 */
public class EndPoint {

    /**
     * Name of the end point's own folder under the application root.
     */
    public static final String LOCALHOST_DIRECTORY = "localhost";

    public OperatingSystemType getOperatingSystemType() {
        // Only an os.name starting with "windows", in any case, counts as WINDOWS; any other name,
        // and a missing property, counts as UNIX.
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? OperatingSystemType.WINDOWS : OperatingSystemType.UNIX;
    }

    public File getEndpointRootDirectory() {
        return new File(CSSServer.singleton().getApplicationRootDirectory(), LOCALHOST_DIRECTORY);
    }

    public String getPathSeparator() {
        return File.separator;
    }
}
