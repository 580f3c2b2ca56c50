/*
 * Describes one exists-check: a code, an application version string, a condition type and a config
 * object whose type is the generic parameter T. The metadata holders store it as
 * CheckExistsCondition<?>, so code that reads getConfig through them gets an unknown type and must
 * cast it.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serial;
import java.io.Serializable;

public class CheckExistsCondition<T extends Serializable> implements Serializable {

    @Serial
    private static final long serialVersionUID = 5353707278317101082L;

    private String mCode;
    private String mApplicationVersion;
    private CheckExistsConditionType mConditionType;
    /**
     * Bounded by Serializable, so every field stays serializable whatever config type is chosen.
     */
    private T mConfig;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public String getApplicationVersion() {
        return mApplicationVersion;
    }

    public void setApplicationVersion(String pApplicationVersion) {
        mApplicationVersion = pApplicationVersion;
    }

    public CheckExistsConditionType getConditionType() {
        return mConditionType;
    }

    public void setConditionType(CheckExistsConditionType pConditionType) {
        mConditionType = pConditionType;
    }

    public T getConfig() {
        return mConfig;
    }

    public void setConfig(T pConfig) {
        mConfig = pConfig;
    }

    @Override
    public String toString() {
        return "CheckExistsCondition{" +
                "mCode=" + mCode +
                ", mApplicationVersion=" + mApplicationVersion +
                ", mConditionType=" + mConditionType +
                ", mConfig=" + mConfig +
                '}';
    }
}
