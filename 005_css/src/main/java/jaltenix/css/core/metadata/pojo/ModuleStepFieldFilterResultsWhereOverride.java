/*
 * Holds two optional where-clause override strings for a filter's results, stored side by side.
 * The class never combines them, both are null until set, and toString prints each one unchanged,
 * including null.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

public class ModuleStepFieldFilterResultsWhereOverride implements Serializable {
    private String mResultsWhereOverride;
    private String mResultsWhereOverrideOr;

    public String getResultsWhereOverride() {
        return mResultsWhereOverride;
    }

    public void setResultsWhereOverride(String pResultsWhereOverride) {
        mResultsWhereOverride = pResultsWhereOverride;
    }

    public String getResultsWhereOverrideOr() {
        return mResultsWhereOverrideOr;
    }

    public void setResultsWhereOverrideOr(String pResultsWhereOverrideOr) {
        mResultsWhereOverrideOr = pResultsWhereOverrideOr;
    }

    @Override
    public String toString() {
        return "ModuleStepFieldFilterResultsWhereOverride{" +
                "mResultsWhereOverride=" + mResultsWhereOverride +
                ", mResultsWhereOverrideOr=" + mResultsWhereOverrideOr +
                '}';
    }
}
