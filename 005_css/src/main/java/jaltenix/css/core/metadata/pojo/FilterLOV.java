/*
 * Describes a filter list of values by its code, its LOV SQL entries and its exists-check
 * conditions; the accessors store and return the lists as given, with no copying or null checks.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.List;

public class FilterLOV implements Serializable {
    private String mCode;
    private List<FilterLOVSql> mLovSqls;
    /**
     * Wildcard-typed like the other metadata holders, so conditions with different config types
     * can share the list.
     */
    private List<CheckExistsCondition<?>> mCheckExistsConditions;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public List<FilterLOVSql> getLovSqls() {
        return mLovSqls;
    }

    public void setLovSqls(List<FilterLOVSql> pLovSqls) {
        mLovSqls = pLovSqls;
    }

    public List<CheckExistsCondition<?>> getCheckExistsConditions() {
        return mCheckExistsConditions;
    }

    public void setCheckExistsConditions(List<CheckExistsCondition<?>> pCheckExistsConditions) {
        mCheckExistsConditions = pCheckExistsConditions;
    }

    @Override
    public String toString() {
        // Unlike EntityType, includes both lists, printed through each element's own toString.
        return "FilterLOV{" +
                "mCode=" + mCode +
                ", mLovSqls=" + mLovSqls +
                ", mCheckExistsConditions=" + mCheckExistsConditions +
                '}';
    }
}
