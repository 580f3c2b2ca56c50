package jaltenix.core.services.security;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

/**
 * Holds the security manager the application registers at startup.
 */
public class FlexSecurityManagerFactory {

    /**
     * Volatile, so a manager registered on one thread is seen by others without locking.
     */
    private static volatile IFlexSecurityManager sManager;

    private FlexSecurityManagerFactory() {
    }

    /**
     * Registering null makes getInstance throw again.
     */
    public static void registerFlexSecurityManager(IFlexSecurityManager pManager) {
        sManager = pManager;
    }

    /**
     * Throws while no manager is registered.
     */
    public static IFlexSecurityManager getInstance() {
        // Read once, so the check and the return see the same manager even if another thread
        // registers concurrently.
        IFlexSecurityManager manager = sManager;
        if (manager == null) {
            throw new FlexRuntimeException("No security manager is registered.");
        }
        return manager;
    }
}
