/*
 * Describes one condition on a target: the target string, a condition type, a list of values to
 * compare against and a negate flag. The class only stores these values and evaluates nothing.
 */
package jaltenix.css.core.metadata.pojo;

import jaltenix.css.report.process.input.enums.CSSConditionType;

import java.io.Serializable;
import java.util.List;

public class CSSTargetCondition implements Serializable {
    private String mTarget;
    private CSSConditionType mType;
    /**
     * Held as Serializable so the list can mix value types.
     */
    private List<Serializable> mValues;
    /**
     * A primitive, so it is false until set.
     */
    private boolean mNegate;

    public String getTarget() {
        return mTarget;
    }

    public void setTarget(String pTarget) {
        mTarget = pTarget;
    }

    public CSSConditionType getType() {
        return mType;
    }

    public void setType(CSSConditionType pType) {
        mType = pType;
    }

    public List<Serializable> getValues() {
        return mValues;
    }

    public void setValues(List<Serializable> pValues) {
        mValues = pValues;
    }

    public boolean isNegate() {
        return mNegate;
    }

    public void setNegate(boolean pNegate) {
        mNegate = pNegate;
    }

    @Override
    public String toString() {
        return "CSSTargetCondition{" +
                "mTarget=" + mTarget +
                ", mType=" + mType +
                ", mValues=" + mValues +
                ", mNegate=" + mNegate +
                '}';
    }
}
