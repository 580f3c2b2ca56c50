package jaltenix.ff.common.core.utils;

import org.json.JSONException;
import org.json.JSONObject;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;

/** JSON helpers over org.json. */
public final class FlexJsonUtils {

    private FlexJsonUtils() {
    }

    /** Parses the text as a JSON object; invalid JSON gives a FlexCheckedException. */
    public static JSONObject getJSON(String pText) throws FlexCheckedException {
        // A top-level array or any other text that is not a JSON object also throws JSONException,
        // so it becomes this checked exception too.
        try {
            return new JSONObject(pText);
        } catch (JSONException e) {
            throw new FlexCheckedException("Invalid JSON", e);
        }
    }
}
