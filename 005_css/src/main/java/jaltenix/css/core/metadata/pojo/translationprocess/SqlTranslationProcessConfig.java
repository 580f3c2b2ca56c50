/*
 * Bean read as a script's configuration when its scriptType is SQL. It has the same four query
 * parts as CSSListDataSql but no check-exists condition, and nothing here joins the parts into a
 * statement.
 */
package jaltenix.css.core.metadata.pojo.translationprocess;

import java.io.Serializable;

/**
 * A translation query: id and value expressions with their from and where parts.
 */
public class SqlTranslationProcessConfig implements Serializable {

    private static final long serialVersionUID = 4987336807160339124L;

    private String mIdField;
    private String mValueField;
    private String mFrom;
    private String mWhere;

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

    @Override
    public String toString() {
        // Prints all four parts as given, unset ones as null.
        return "SqlTranslationProcessConfig{" +
                "mIdField=" + mIdField +
                ", mValueField=" + mValueField +
                ", mFrom=" + mFrom +
                ", mWhere=" + mWhere +
                '}';
    }
}
