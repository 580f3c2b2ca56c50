/*
 * Pairs a list of target conditions with a new value, as one entry of a property's set-value-when
 * list; it only stores the two and evaluates nothing.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.List;

public class CSSTargetConditionSetValue implements Serializable {

    private List<CSSTargetCondition> mConditions;
    /**
     * Any Serializable is accepted; its type is not checked here against the property's data type.
     */
    private Serializable mNewValue;

    public Serializable getNewValue() {
        return mNewValue;
    }

    public void setNewValue(Serializable pNewValue) {
        mNewValue = pNewValue;
    }

    public List<CSSTargetCondition> getConditions() {
        return mConditions;
    }

    public void setConditions(List<CSSTargetCondition> pConditions) {
        mConditions = pConditions;
    }

    @Override
    public String toString() {
        return "CSSTargetConditionSetValue{" +
                "mConditions=" + mConditions +
                ", mNewValue=" + mNewValue +
                '}';
    }
}
