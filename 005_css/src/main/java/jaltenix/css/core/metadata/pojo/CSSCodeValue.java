/*
 * Pairs a string code with a serializable value; the no-argument constructor and setters let it be
 * filled field by field, while the two-argument constructor takes any Serializable value.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serial;
import java.io.Serializable;

public class CSSCodeValue implements Serializable {

    @Serial
    private static final long serialVersionUID = -4545125249043425582L;

    protected String mCode;
    protected Serializable mValue;

    public CSSCodeValue(String pCode, Serializable pValue) {
        mCode = pCode;
        mValue = pValue;
    }

    public CSSCodeValue() {
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    /**
     * Casts to whatever type the caller assigns the result to, with no check here; a mismatch
     * shows up as ClassCastException where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getValue() {
        return (T) mValue;
    }

    /**
     * Accepts only a String, whereas the constructor accepts any Serializable.
     */
    public void setValue(String pValue) {
        mValue = pValue;
    }

    @Override
    public String toString() {
        return "CSSCodeValue{" +
                "mCode=" + mCode +
                ", mValue=" + mValue +
                '}';
    }
}
