package jaltenix.core.services.secret;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

/**
 * Holds the secret manager class the application registers at startup; one instance of it is made
 * on first use.
 */
public class FlexSecretManagerFactory {

    private static Class<?> sManagerClass;
    private static IFlexSecretManager sManager;

    private FlexSecretManagerFactory() {
    }

    /**
     * Synchronized like getInstance, so a registration cannot interleave with a creation.
     */
    public static synchronized void registerSecretManager(Class<?> pManagerClass) {
        sManagerClass = pManagerClass;
        // Dropping the old instance makes the next getInstance create one from the new class.
        sManager = null;
    }

    /**
     * Throws while no manager class is registered, or when the class cannot be made through its
     * no-arg constructor.
     */
    public static synchronized IFlexSecretManager getInstance() {
        if (sManager == null) {
            if (sManagerClass == null) {
                throw new FlexRuntimeException("No secret manager is registered.");
            }
            try {
                // The class needs a no-arg constructor this code can call and must implement
                // IFlexSecretManager. On failure sManager stays null, so the next call tries
                // again.
                sManager = (IFlexSecretManager) sManagerClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new FlexRuntimeException("Cannot create secret manager " + sManagerClass.getName(), e);
            }
        }
        return sManager;
    }
}
