package jaltenix.css.core.metadata.pojo.listdata;

import jaltenix.css.core.metadata.pojo.CSSListDataSql;
import jaltenix.css.core.metadata.pojo.CSSListItem;

import java.io.Serializable;
import java.util.List;

/**
 * CSSList sources and values.<br> Source is generally a static list of values and/or an SQL statement.
 */

public class CSSListData implements Serializable {

    /**
     * Fixed version id, so serialized forms stay compatible while the field layout is unchanged.
     */
    private static final long serialVersionUID = -5203142201601963858L;
    /**
     * Type of source data from which the list values will be loaded
     */
    private CSSListDataSourceType mSourceType;
    /**
     * List of static values
     */
    private List<CSSListItem> mStaticValues;
    /**
     * List of SQL strings to execute and return value
     */
    private List<CSSListDataSql> mLovSqls;
    /**
     * If this holds an object
     */
    private boolean mSelectObject;

    /**
     * Static values and the SQL lists may both be set; mSourceType records which source is used to
     * load the values.
     */
    public List<CSSListItem> getStaticValues() {
        return mStaticValues;
    }

    public void setStaticValues(List<CSSListItem> pStaticValues) {
        mStaticValues = pStaticValues;
    }

    public CSSListDataSourceType getSourceType() {
        return mSourceType;
    }

    public void setSourceType(CSSListDataSourceType pSourceType) {
        this.mSourceType = pSourceType;
    }

    /**
     * Each entry is an SQL statement run to produce list values; null when none is set.
     */
    public List<CSSListDataSql> getLovSqls() {
        return mLovSqls;
    }

    public void setLovSqls(List<CSSListDataSql> pLovSqls) {
        mLovSqls = pLovSqls;
    }

    /**
     * Defaults to false.
     */
    public boolean isSelectObject() {
        return mSelectObject;
    }

    public void setSelectObject(boolean pSelectObject) {
        this.mSelectObject = pSelectObject;
    }

    /**
     * Includes the full static value and SQL lists, so the output grows with their size.
     */
    @Override
    public String toString() {

				return "CSSListData{" +
								"mSourceType=" + mSourceType +
								", mStaticValues=" + mStaticValues +
								", mLovSqls=" + mLovSqls +
								", mSelectObject=" + mSelectObject +
								'}';
    }
}
