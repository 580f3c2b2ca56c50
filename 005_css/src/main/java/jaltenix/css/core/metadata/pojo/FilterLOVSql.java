/*
 * Holds a filter's list-of-values query as separate select, from and where strings, plus an
 * optional check-exists condition kept as raw text and as a CheckExistsCondition object. Every
 * field is set through a plain setter with no checks, and each setter writes only its own field.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.Objects;

public class FilterLOVSql implements Serializable {

    private static final long serialVersionUID = 7799466030622061917L;

    /**
     * Text form of the check-exists condition. Nothing syncs it with mCheckExistsConditionObject,
     * so callers that need the two to agree must set both.
     */
    private String mCheckExistsCondition;
    private CheckExistsCondition mCheckExistsConditionObject;
    private String mSelect;
    private String mFrom;
    private String mWhere;

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String pFrom) {
        mFrom = pFrom;
    }

    public String getSelect() {
        return mSelect;
    }

    public void setSelect(String pSelect) {
        mSelect = pSelect;
    }

    public String getWhere() {
        return mWhere;
    }

    public void setWhere(String pWhere) {
        mWhere = pWhere;
    }

    public CheckExistsCondition getCheckExistsConditionObject() {
        return mCheckExistsConditionObject;
    }

    public void setCheckExistsConditionObject(CheckExistsCondition pCheckExistsConditionObject) {
        mCheckExistsConditionObject = pCheckExistsConditionObject;
    }

    public String getCheckExistsCondition() {
        return mCheckExistsCondition;
    }

    public void setCheckExistsCondition(String pCheckExistsCondition) {
        mCheckExistsCondition = pCheckExistsCondition;
    }

    /**
     * Compares only select, from and where, using the null-safe Objects.equals. Both check-exists
     * fields are ignored, so objects that differ only there are equal.
     */
    @Override
    public boolean equals(Object pO) {
        if (pO instanceof FilterLOVSql) {
            FilterLOVSql lFilterLOVSql = (FilterLOVSql) pO;

            return Objects.equals(mSelect, lFilterLOVSql.mSelect)
                    && Objects.equals(mFrom, lFilterLOVSql.mFrom)
                    && Objects.equals(mWhere, lFilterLOVSql.mWhere);
        } else {
            return false;
        }
    }

    /**
     * Uses the same three fields as equals, so equal objects share a hash. With all three null the
     * result is 0, since Objects.hashCode(null) is 0 and 31*0+0 stays 0.
     */
    @Override
    public int hashCode() {
        int result = Objects.hashCode(mSelect);
        result = 31 * result + Objects.hashCode(mFrom);
        result = 31 * result + Objects.hashCode(mWhere);
        return result;
    }
}
