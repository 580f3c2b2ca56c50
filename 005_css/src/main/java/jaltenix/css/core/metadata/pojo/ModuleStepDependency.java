/*
 * Pairs a base module with a base top-level step as two independent strings. Nothing checks that
 * both are set, and toString prints null for any unset value.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * Names a base module and top level step that a module step depends on.
 */
public class ModuleStepDependency implements Serializable {

    /**
     * A fixed serialization identifier, so stored streams stay readable while the fields are
     * unchanged.
     */
    private static final long serialVersionUID = -3468528434002403827L;

    private String mBaseModule;
    private String mBaseTopLevelStep;

    public String getBaseModule() {
        return mBaseModule;
    }

    public void setBaseModule(String pBaseModule) {
        mBaseModule = pBaseModule;
    }

    public String getBaseTopLevelStep() {
        return mBaseTopLevelStep;
    }

    public void setBaseTopLevelStep(String pBaseTopLevelStep) {
        mBaseTopLevelStep = pBaseTopLevelStep;
    }

    @Override
    public String toString() {
        return "ModuleStepDependency{" +
                "mBaseModule=" + mBaseModule +
                ", mBaseTopLevelStep=" + mBaseTopLevelStep +
                '}';
    }
}
