package jaltenix.css.model.plugin;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the classes of one plugin version from its lib folder; what the plugin does not hold
 * comes from the server.
 */
class PluginClassLoader extends URLClassLoader {

    /**
     * URLClassLoader delegates to the parent first, so the parent's copy of a class wins over the
     * plugin's.
     */
    PluginClassLoader(URL[] pUrls, ClassLoader pParent) {
        super(pUrls, pParent);
    }
}
