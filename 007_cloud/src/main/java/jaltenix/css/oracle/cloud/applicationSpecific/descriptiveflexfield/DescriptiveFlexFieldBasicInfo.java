/*
 * Holds one row of the basic descriptive flexfield query as four text fields, copied from the row
 * map once when constructed and then only read.
 */
package jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * One row of the basic descriptive flexfield query, read by upper-case column name.
 */
public class DescriptiveFlexFieldBasicInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mApplicationId;
    private final String mIsContextVisible;
    private final String mContextPrompt;
    private final String mContextDbColumn;

    /**
     * Objects.toString with a null default turns a missing key or SQL null into null rather than
     * the text "null"; other values go through toString, so a numeric id 10 becomes "10". Keys
     * must be upper-case to match.
     */
    public DescriptiveFlexFieldBasicInfo(Map<String, Object> pRow) {
        mApplicationId = Objects.toString(pRow.get("APPLICATION_ID"), null);
        mIsContextVisible = Objects.toString(pRow.get("IS_CONTEXT_VISIBLE"), null);
        mContextPrompt = Objects.toString(pRow.get("CONTEXT_PROMPT"), null);
        mContextDbColumn = Objects.toString(pRow.get("CONTEXT_DB_COLUMN"), null);
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getIsContextVisible() {
        return mIsContextVisible;
    }

    public String getContextPrompt() {
        return mContextPrompt;
    }

    public String getContextDbColumn() {
        return mContextDbColumn;
    }
}
