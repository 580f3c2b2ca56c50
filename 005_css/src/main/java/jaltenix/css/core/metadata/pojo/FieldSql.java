package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * One select expression of a field, with the extra SQL it needs and the condition under which it
 * applies. In metadata a plain string stands for a field SQL with only its select expression.
 */
public class FieldSql implements Serializable {

    private static final long serialVersionUID = 6121557061420374590L;

    private String mSelectSql;
    private AdditionalSql mAdditionalSql;
    private ApplicationSpecificConfig mApplicationSpecific;
    private String mCheckExistsCondition;
    private CheckExistsCondition<?> mCheckExistsConditionObject;

    /**
     * Used when the metadata gives an object rather than a plain string.
     */
    public FieldSql() {
    }

    /**
     * Used for the plain string form; every other part stays null.
     */
    public FieldSql(String pSelectSql) {
        mSelectSql = pSelectSql;
    }

    public String getSelectSql() {
        return mSelectSql;
    }

    public void setSelectSql(String pSelectSql) {
        mSelectSql = pSelectSql;
    }

    public AdditionalSql getAdditionalSql() {
        return mAdditionalSql;
    }

    public void setAdditionalSql(AdditionalSql pAdditionalSql) {
        mAdditionalSql = pAdditionalSql;
    }

    public ApplicationSpecificConfig getApplicationSpecific() {
        return mApplicationSpecific;
    }

    public void setApplicationSpecific(ApplicationSpecificConfig pApplicationSpecific) {
        mApplicationSpecific = pApplicationSpecific;
    }

    /**
     * Code of a check-exists condition of the owning step; the loader links it to the object.
     */
    public String getCheckExistsCondition() {
        return mCheckExistsCondition;
    }

    public void setCheckExistsCondition(String pCheckExistsCondition) {
        mCheckExistsCondition = pCheckExistsCondition;
    }

    public CheckExistsCondition<?> getCheckExistsConditionObject() {
        return mCheckExistsConditionObject;
    }

    /**
     * Stays null without a code, and is set to null when the code matches no condition.
     */
    public void setCheckExistsConditionObject(CheckExistsCondition<?> pCheckExistsConditionObject) {
        mCheckExistsConditionObject = pCheckExistsConditionObject;
    }

    @Override
    public String toString() {
        // The linked condition object is left out of the text.
        return "FieldSql{" +
                "mSelectSql=" + mSelectSql +
                ", mAdditionalSql=" + mAdditionalSql +
                ", mApplicationSpecific=" + mApplicationSpecific +
                ", mCheckExistsCondition=" + mCheckExistsCondition +
                '}';
    }
}
