package jaltenix.ff.common.core.context;

import java.util.HashMap;
import java.util.Map;

/** A named bag of string values, held per thread by FlexContext. */
public class NamedContext {

    /**
     * A plain HashMap, so null keys and null values are stored as given.
     */
    private final Map<String, String> mValues = new HashMap<>();

    /** The value, or null. */
    public String getString(String pKey) {
        // Null both when the key was never set and when it was set to null.
        return mValues.get(pKey);
    }

    /** Sets the value; null is allowed. */
    public void putString(String pKey, String pValue) {
        mValues.put(pKey, pValue);
    }
}
