/*
 * Hands out one PluginIntegration per application type, built lazily on first request and reused
 * afterwards.
 */
package jaltenix.css.model.plugin;

import jaltenix.css.model.enums.CSSApplicationTypeEnum;

import java.util.EnumMap;
import java.util.Map;

/**
 * The plugin integration of each application type.
 */
public class PluginIntegrationFactory {

    private static final Map<CSSApplicationTypeEnum, PluginIntegration> sIntegrations = new EnumMap<>(CSSApplicationTypeEnum.class);

    private PluginIntegrationFactory() {
    }

    /**
     * Synchronized because EnumMap is not thread-safe. A null type throws NullPointerException.
     */
    public static synchronized PluginIntegration getInstance(CSSApplicationTypeEnum pApplicationType) {
        return sIntegrations.computeIfAbsent(pApplicationType, PluginIntegration::new);
    }
}
