/*
 * Decides which steps of a resubmitted request run again. Each constant implements evaluate, which
 * takes one step's JSON result and returns true when that step should be re-run, and carries a
 * label for display.
 */
package jaltenix.css.model.pojo;

import jaltenix.css.core.common.ProcessStatusEnum;

import org.json.JSONObject;

public enum ResubmitRequestStepBehavior
{
    //@formatter:off
    UNSUCCESSFUL_ONLY("Failed and Skipped")
    {
        // A step with no status field reads as "", which is not SUCCESS, so it is re-run.
        @Override
        public boolean evaluate(JSONObject stepResult)
        {
            // SUCCESS is the only condition we count as not re-runnable.
            return !(stepResult.optString("status", "").equals(ProcessStatusEnum.SUCCESS.name()));
        }
    },

    FAILED_ONLY("Failed Only")
    {
        @Override
        public boolean evaluate(JSONObject stepResult)
        {
            // This is an exact, case-sensitive match on the enum name; a missing status gives
            // false.
            return (stepResult.optString("status", "").equals(ProcessStatusEnum.ERROR.name()));
        }
    },

    ALL("All")
    {
        @Override
        public boolean evaluate(JSONObject stepResult)
        {
            return true; // by definition, all steps are re-runnable in this use case.
        }
    };
    //@formatter:on

    private String mDisplayName;

    private ResubmitRequestStepBehavior(String pDisplayName)
    {
        mDisplayName = pDisplayName;
    }

    public abstract boolean evaluate(JSONObject stepResult);

    public String getDisplayName()
    {
        return mDisplayName;
    }
}
