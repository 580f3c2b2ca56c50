/*
 * Holds one filter on a step field: the field code, a CSSConditionType, the values the condition
 * compares against, and whether matching ignores case. It is a serializable bean with a
 * no-argument constructor and setters, plus constructors that fill every field at once; nothing
 * here checks the values against the condition.
 */
package jaltenix.css.report.process.input.filter;

import jaltenix.css.report.process.input.enums.CSSConditionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StepFieldFilterValue implements Serializable {

    private static final long serialVersionUID = -2330849935359671585L;

    private String mFieldCode;
    private CSSConditionType mConditionType;
    /**
     * Starts as an empty list, so a bean made with the no-argument constructor has a list to add
     * to; the four-argument constructor and setValues replace it, even with null.
     */
    private List<String> mValues = new ArrayList<>();
    private boolean mCaseInsensitive;

    public StepFieldFilterValue() {
    }

    public StepFieldFilterValue(final String pFieldCode, final CSSConditionType pCondition,
                                final List<String> pValues) {
        // Filters built without a flag are case-sensitive; the condition's isSupportsCasing marks
        // the text conditions, such as StartsWith, that carry this flag.
        this(pFieldCode, pCondition, pValues, false);
    }

    public StepFieldFilterValue(final String pFieldCode, final CSSConditionType pCondition,
                                final List<String> pValues, final boolean pCaseInsensitive) {
        mFieldCode = pFieldCode;
        mConditionType = pCondition;
        // Keeps the caller's list itself, so later changes to it show here; per
        // getMinValuesRequired, Between takes two entries, Empty and IsNotEmpty none, the others
        // one.
        mValues = pValues;
        mCaseInsensitive = pCaseInsensitive;
    }

    public String getFieldCode() {
        return mFieldCode;
    }

    public void setFieldCode(final String pFieldCode) {
        this.mFieldCode = pFieldCode;
    }

    public CSSConditionType getConditionType() {
        return mConditionType;
    }

    public void setConditionType(final CSSConditionType pConditionType) {
        this.mConditionType = pConditionType;
    }

    public List<String> getValues() {
        return mValues;
    }

    public void setValues(final List<String> pValues) {
        this.mValues = pValues;
    }

    public boolean isCaseInsensitive() {
        return mCaseInsensitive;
    }

    public void setCaseInsensitive(final boolean pCaseInsensitive) {
        mCaseInsensitive = pCaseInsensitive;
    }

    @Override
    public String toString() {
        return "StepFieldFilterValue{" +
                "mFieldCode=" + mFieldCode +
                ", mConditionType=" + mConditionType +
                ", mValues=" + mValues +
                ", mCaseInsensitive=" + mCaseInsensitive +
                '}';
    }
}
