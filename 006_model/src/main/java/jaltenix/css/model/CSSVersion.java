package jaltenix.css.model;

/**
 * The version of the product, as the build records it in the jar manifest.
 */
public class CSSVersion {

    private static final CSSVersion sSingleton = new CSSVersion();

    private CSSVersion() {
    }

    public static CSSVersion singleton() {
        return sSingleton;
    }

    public String getFullVersion() {
        // Null when the manifest has no Implementation-Version entry, as when running from
        // unpackaged classes.
        String version = CSSVersion.class.getPackage().getImplementationVersion();
        return version != null ? version : "development";
    }
}
