package jaltenix.core.services.settings;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

/**
 * Holds the settings provider the application registers at startup.
 */
public class FlexSettingsProviderFactory {

    /**
     * Volatile so a provider registered on one thread is seen by every thread calling getInstance.
     */
    private static volatile IFlexSettingsProvider sProvider;

    private FlexSettingsProviderFactory() {
    }

    public static void registerFlexSettingsProvider(IFlexSettingsProvider pProvider) {
        // A later registration replaces the earlier one. Registering null makes getInstance throw
        // again.
        sProvider = pProvider;
    }

    /**
     * Throws while no provider is registered; the bots wait on that before they start.
     */
    public static IFlexSettingsProvider getInstance() {
        // Read once, so the null check and the return see the same provider.
        IFlexSettingsProvider provider = sProvider;
        if (provider == null) {
            throw new FlexRuntimeException("No settings provider is registered.");
        }
        return provider;
    }
}
