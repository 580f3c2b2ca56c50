/*
 * Carries the arguments for resubmitting an earlier request: which request to copy, an optional
 * new name, and which of its steps to run again.
 */
package jaltenix.css.model.pojo;

import javax.annotation.Nullable;

public class ResubmitRequestInput
{
    private Long mOriginalRequestId;

    @Nullable
    private String mRequestName;

    /**
     * Defaults to ALL, so an input that never sets a behavior re-runs every step.
     */
    private ResubmitRequestStepBehavior mResubmitStepBehavior = ResubmitRequestStepBehavior.ALL;

    public ResubmitRequestStepBehavior getResubmitStepBehavior()
    {
        return mResubmitStepBehavior;
    }

    public void setResubmitStepBehavior(ResubmitRequestStepBehavior pResubmitStepBehavior)
    {
        mResubmitStepBehavior = pResubmitStepBehavior;
    }

    public Long getOriginalRequestId()
    {
        return mOriginalRequestId;
    }

    public void setOriginalRequestId(Long pOriginalRequestId)
    {
        mOriginalRequestId = pOriginalRequestId;
    }

    @Nullable
    public String getRequestName()
    {
        return mRequestName;
    }

    public void setRequestName(@Nullable String pRequestName)
    {
        mRequestName = pRequestName;
    }
}
