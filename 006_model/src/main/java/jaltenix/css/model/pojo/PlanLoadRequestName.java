/*
 * Builds a load request name from a module code and a step code, and parses such a name back into
 * its two codes. Both codes are final once constructed.
 */
package jaltenix.css.model.pojo;

/**
 * Provides ability to use consistent and predictable codes to identify plan &
 * step load requests.
 */
public class PlanLoadRequestName {
    private final String mModuleCode;
    private final String mStepCode;

    public PlanLoadRequestName(String pModuleCode, String pStepCode) {
        mModuleCode = pModuleCode;
        mStepCode = pStepCode;
    }

    /**
     * @return Request name in format PLAN_STEP-<module>-<step>-REQ
     */
    public String getRequestName() {
        // For module SALES and step ORDERS this returns PLAN_STEP-SALES-ORDERS-REQ. A null code
        // appears as the text null.
        return String.format("PLAN_STEP-%s-%s-REQ", mModuleCode, mStepCode);
    }

    public String getStepCode() {
        return mStepCode;
    }

    public String getModuleCode() {
        return mModuleCode;
    }

    /**
     * Splits on every hyphen, so a code that contains a hyphen does not round-trip. For example,
     * PLAN_STEP-A-B-C-REQ gives module A and step B.
     */
    public static PlanLoadRequestName fromRequestName(String pRequestName) {
        final String[] parts = pRequestName.split("-");
        // Any name with four or more parts passes. The PLAN_STEP prefix and REQ suffix are not
        // checked.
        if (parts.length < 4) {
            throw new IllegalArgumentException(
                    String.format("Request name does not contain the module and step code as expected: %s",
                            pRequestName));
        }
        String moduleCode = parts[1];
        String stepCode = parts[2];

        return new PlanLoadRequestName(moduleCode, stepCode);
    }
}
