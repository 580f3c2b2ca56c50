/*
 * Holds one segment row of the descriptive flexfield context query as fourteen text fields, copied
 * from the row map by upper-case column name when constructed and only read after that.
 */
package jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * One segment row of the descriptive flexfield context query, read by upper-case column name.
 */
public class DescriptiveFlexFieldContextSegment implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mContextCode;
    private final String mColumnName;
    private final String mIsVisible;
    private final String mPrompt;
    private final String mValueColumnName;
    private final String mFromClause;
    private final String mWhereClause;
    private final String mIdColumnName;
    private final String mDescriptionColumnName;
    private final String mValidationType;
    /**
     * Kept as text like every field here, so a numeric 30 becomes "30" and callers parse it
     * themselves when they need a number.
     */
    private final String mMaximumLength;
    /**
     * Flags keep the raw text the row holds, with no mapping to boolean here, so callers compare
     * that string.
     */
    private final String mZeroFillFlag;
    private final String mValueSetCode;
    private final String mValueDataType;

    /**
     * Objects.toString with a null default gives null for a missing key or SQL null instead of the
     * text "null"; any other value goes through its toString. Keys are matched exactly, so a row
     * whose column names are lower-case leaves every field null.
     */
    public DescriptiveFlexFieldContextSegment(Map<String, Object> pRow) {
        mContextCode = Objects.toString(pRow.get("CONTEXT_CODE"), null);
        mColumnName = Objects.toString(pRow.get("COLUMN_NAME"), null);
        mIsVisible = Objects.toString(pRow.get("IS_VISIBLE"), null);
        mPrompt = Objects.toString(pRow.get("PROMPT"), null);
        mValueColumnName = Objects.toString(pRow.get("VALUE_COLUMN_NAME"), null);
        // The from and where clause fragments are stored as the row gives them; nothing here
        // trims, checks or joins them.
        mFromClause = Objects.toString(pRow.get("FROM_CLAUSE"), null);
        mWhereClause = Objects.toString(pRow.get("WHERE_CLAUSE"), null);
        mIdColumnName = Objects.toString(pRow.get("ID_COLUMN_NAME"), null);
        mDescriptionColumnName = Objects.toString(pRow.get("DESCRIPTION_COLUMN_NAME"), null);
        mValidationType = Objects.toString(pRow.get("VALIDATION_TYPE"), null);
        mMaximumLength = Objects.toString(pRow.get("MAXIMUM_LENGTH"), null);
        mZeroFillFlag = Objects.toString(pRow.get("ZERO_FILL_FLAG"), null);
        mValueSetCode = Objects.toString(pRow.get("VALUE_SET_CODE"), null);
        mValueDataType = Objects.toString(pRow.get("VALUE_DATA_TYPE"), null);
    }

    public String getContextCode() {
        return mContextCode;
    }

    public String getColumnName() {
        return mColumnName;
    }

    public String getIsVisible() {
        return mIsVisible;
    }

    public String getPrompt() {
        return mPrompt;
    }

    public String getValueColumnName() {
        return mValueColumnName;
    }

    public String getFromClause() {
        return mFromClause;
    }

    public String getWhereClause() {
        return mWhereClause;
    }

    public String getIdColumnName() {
        return mIdColumnName;
    }

    public String getDescriptionColumnName() {
        return mDescriptionColumnName;
    }

    public String getValidationType() {
        return mValidationType;
    }

    public String getMaximumLength() {
        return mMaximumLength;
    }

    public String getZeroFillFlag() {
        return mZeroFillFlag;
    }

    public String getValueSetCode() {
        return mValueSetCode;
    }

    public String getValueDataType() {
        return mValueDataType;
    }
}
