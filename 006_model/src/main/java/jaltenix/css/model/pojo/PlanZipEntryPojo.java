/*
 * Holds a plan id together with a module code and a step code as a plain mutable bean; every
 * accessor reads or writes its field directly, with no checks, so any of them may be null.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

public class PlanZipEntryPojo extends FlexDataObject
{
	private static final long serialVersionUID = 5703271602593592545L;

	private Long   mPlanId;
	private String mModuleCode;
	private String mStepCode;


	public Long getPlanId()
	{
		return mPlanId;
	}
	public void setPlanId(Long pPlanId)
	{
		mPlanId = pPlanId;
	}
	public String getModuleCode()
	{
		return mModuleCode;
	}

	public void setModuleCode(String pModuleCode)
	{
		mModuleCode = pModuleCode;
	}

	public String getStepCode()
	{
		return mStepCode;
	}
	public void setStepCode(String pStepCode)
	{
		mStepCode = pStepCode;
	}
}
