/*
 * Plain bean of two optional SQL fragments, which FieldSql carries as its extra SQL; nothing here
 * checks or joins them.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * Extra from and where text joined into a step's query.
 */
public class AdditionalSql implements Serializable {

    private static final long serialVersionUID = -2830912874410512318L;

    private String mFrom;
    private String mWhere;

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
        // Prints both fragments raw, so an unset one shows as null.
        return "AdditionalSql{" +
                "mFrom=" + mFrom +
                ", mWhere=" + mWhere +
                '}';
    }
}
