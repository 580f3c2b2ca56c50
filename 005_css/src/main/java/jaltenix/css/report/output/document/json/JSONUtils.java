/*
 * Reindents a JSON object, given as text or as a JSONObject, with two spaces per level; text that
 * is not a JSON object fails to parse.
 */
package jaltenix.css.report.output.document.json;

import org.json.JSONObject;

public class JSONUtils
{
    public static final int JSON_INDENT_FACTOR = 2;

    public static String toFormattedJSON(String pJSON)
    {
        return new JSONObject(pJSON).toString(JSON_INDENT_FACTOR);
    }

    public static String toFormattedJSON(JSONObject pJSON)
    {
        return pJSON.toString(JSON_INDENT_FACTOR);
    }

}
