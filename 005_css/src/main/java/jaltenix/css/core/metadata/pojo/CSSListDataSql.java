/*
 * Plain bean describing a list-of-values query, filled through its setters; EntityTypeLOVSql
 * reuses it unchanged. The condition is kept twice: as the code read from metadata and as the
 * object a loader may link to it.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * A list-of-values query: the id and value expressions with their from and where parts, plus an
 * optional check-exists condition, by code and as the linked object.
 */
public class CSSListDataSql implements Serializable {

    private static final long serialVersionUID = 3350217262712004683L;

    private String mIdField;
    private String mValueField;
    private String mFrom;
    private String mWhere;
    /**
     * Code of a check-exists condition; when it is empty, linkCheckExistsConditions skips this
     * query.
     */
    private String mCheckExistsCondition;
    /**
     * Set by linkCheckExistsConditions to the owner's condition with the code above, or to null
     * when no condition has that code.
     */
    private CheckExistsCondition<?> mCheckExistsConditionObject;

    public String getIdField() {
        return mIdField;
    }

    public void setIdField(String pIdField) {
        mIdField = pIdField;
    }

    public String getValueField() {
        return mValueField;
    }

    public void setValueField(String pValueField) {
        mValueField = pValueField;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String pFrom) {
        mFrom = pFrom;
    }

    public String getWhere() {
        return mWhere;
    }

    public void setWhere(String pWhere) {
        mWhere = pWhere;
    }

    public String getCheckExistsCondition() {
        return mCheckExistsCondition;
    }

    public void setCheckExistsCondition(String pCheckExistsCondition) {
        mCheckExistsCondition = pCheckExistsCondition;
    }

    public CheckExistsCondition<?> getCheckExistsConditionObject() {
        return mCheckExistsConditionObject;
    }

    public void setCheckExistsConditionObject(CheckExistsCondition<?> pCheckExistsConditionObject) {
        mCheckExistsConditionObject = pCheckExistsConditionObject;
    }

    @Override
    public String toString() {
        // getClass keeps a subclass's own name in the output; the linked condition object is left
        // out.
        return getClass().getSimpleName() + "{" +
                "mIdField=" + mIdField +
                ", mValueField=" + mValueField +
                ", mFrom=" + mFrom +
                ", mWhere=" + mWhere +
                ", mCheckExistsCondition=" + mCheckExistsCondition +
                '}';
    }
}
