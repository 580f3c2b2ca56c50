package jaltenix.ff.common.core.properties;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.ConcurrentHashMap;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * A named key/value set, loaded on first use and shared by all instances of the same name, so
 * {@link #forceReload()} on any instance refreshes what every instance of that name sees.
 * DATABASE sets are read through jaltenix.core.services.api.DBPropertiesAPI (a module above this
 * one, hence by reflection).
 */
public class FlexProperties {

    private static final String DB_PROPERTIES_API = "jaltenix.core.services.api.DBPropertiesAPI";

    /**
     * Keyed by name only, so instances of the same name share one map whatever their loader type.
     */
    private static final Map<String, Map<String, String>> CACHE = new ConcurrentHashMap<>();

    private final String mName;
    private final PropertiesLoaderType mType;

    public FlexProperties(String pName, PropertiesLoaderType pType) {
        mName = pName;
        mType = pType;
    }

    /** The value; MissingResourceException when the key is absent. */
    public String getString(String pKey) {
        String value = values().get(pKey);
        if (value == null) {
            // The exception carries the set name and the key.
            throw new MissingResourceException("Missing property " + pKey + " in " + mName, mName, pKey);
        }
        return value;
    }

    public String getString(String pKey, String pDefault) {
        String value = values().get(pKey);
        return value == null ? pDefault : value;
    }

    /** The value as an Integer; MissingResourceException when the key is absent. */
    public Integer getInteger(String pKey) {
        // Trimmed first, so " 5 " parses; other text throws NumberFormatException.
        return Integer.valueOf(getString(pKey).trim());
    }

    public Integer getInteger(String pKey, Integer pDefault) {
        String value = values().get(pKey);
        // Only an absent key gives the default; a malformed value still throws.
        return value == null ? pDefault : Integer.valueOf(value.trim());
    }

    /** Loads the set again from its source. */
    public void forceReload() {
        // The map is replaced whole, so a reader sees the old set or the new one, never a mix.
        CACHE.put(mName, load());
    }

    private Map<String, String> values() {
        // A failing load stores nothing, so the next read tries again.
        return CACHE.computeIfAbsent(mName, n -> load());
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> load() {
        if (mType != PropertiesLoaderType.DATABASE) {
            throw new FlexRuntimeException("Unsupported properties loader " + mType);
        }
        try {
            Object api = FlexCommonUtils.createInstance(DB_PROPERTIES_API);
            // The result is copied, so later changes to the returned map do not reach the cache.
            Map<String, String> loaded = (Map<String, String>) api.getClass().getMethod("loadDBProperties", String.class).invoke(api, mName);
            // A null result caches an empty set, after which every getString(key) throws
            // MissingResourceException.
            return loaded == null ? new HashMap<>() : new HashMap<>(loaded);
        } catch (ReflectiveOperationException e) {
            // A failure inside loadDBProperties itself arrives here as InvocationTargetException.
            throw new FlexRuntimeException("Cannot load properties " + mName, e);
        }
    }
}
