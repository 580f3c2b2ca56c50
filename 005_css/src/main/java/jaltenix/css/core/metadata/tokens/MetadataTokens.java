package jaltenix.css.core.metadata.tokens;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns token values given by {@link MetadataTokenKey} name into the SQL replacement tokens of
 * metadata queries. Without a language the plugin's default, US / AMERICAN, is used.
 */
public class MetadataTokens {

    /**
     * Defaults go in first, so any LANGUAGE or NLS_LANGUAGE in the caller's map overrides them.
     * The map is a HashMap copy because the Map.of result cannot be changed.
     */
    private final Map<String, Serializable> mTokens = new HashMap<>(Map.of(
            MetadataTokenKey.LANGUAGE.name(), "US",
            MetadataTokenKey.NLS_LANGUAGE.name(), "AMERICAN"));

    public MetadataTokens() {
    }

    public MetadataTokens(Map<String, Serializable> pTokens) {
        // A null map keeps only the two defaults.
        if (pTokens != null) {
            mTokens.putAll(pTokens);
        }
    }

    /**
     * @return replacement token (e.g. ":Language") to its SQL value; tokens without a value are left out
     */
    public Map<String, String> getReplacementTokens() {
        Map<String, String> replacementTokens = new HashMap<>();
        for (MetadataTokenKey key : MetadataTokenKey.values()) {
            // A key with no entry passes null. A null result leaves that token out of the map.
            String value = key.toReplacementValue(mTokens.get(key.name()));
            if (value != null) {
                replacementTokens.put(key.getReplacementToken(), value);
            }
        }
        return replacementTokens;
    }
}
