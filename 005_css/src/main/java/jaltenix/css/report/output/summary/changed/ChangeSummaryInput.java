/*
 * Holds one entity's change counts for a step and labels that step for the change summary through
 * getStepPath. Both counts start at zero and are raised one record at a time through the increment
 * methods.
 */
package jaltenix.css.report.output.summary.changed;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.report.output.summary.SummaryInput;
import jaltenix.css.report.process.input.ProcessGroupStep;

public class ChangeSummaryInput extends SummaryInput
{
	private final String mEntityName;
	private final BaseModuleStep mModuleStep;
	/**
	 * Only changed through incrementNumberOfRecordsCreated, since there is no setter for it.
	 */
	private int mNumberOfRecordsCreated;
	private int mNumberOfRecordsLastUpdated;

	public ChangeSummaryInput(ProcessGroupStep pStep, final BaseModuleStep pModuleStep, final String pEntityName)
	{
		super(pStep);
		mModuleStep = pModuleStep;
		mEntityName = pEntityName;
	}

	public String getEntityName()
	{
		return mEntityName;
	}

	public int getNumberOfRecordsCreated()
	{
		return mNumberOfRecordsCreated;
	}

	public int getNumberOfRecordsLastUpdated()
	{
		return mNumberOfRecordsLastUpdated;
	}

	public void setNumberOfRecordsLastUpdated(int pNumberOfRecordsLastUpdated)
	{
		mNumberOfRecordsLastUpdated = pNumberOfRecordsLastUpdated;
	}

	public BaseModuleStep getModuleStep()
	{
		return mModuleStep;
	}

	/**
	 * For a SubBaseModuleStep the label joins the parent module step name and the sub step name,
	 * so "Load" and "Accounts" give "Load > Accounts"; otherwise it is the parent name alone.
	 */
	public String getStepPath()
	{
		if (mModuleStep instanceof SubBaseModuleStep)
		{
			return String.format("%s > %s", mStep.getModuleStep().getName(), mModuleStep.getName());
		}
		else
		{
			return mStep.getModuleStep().getName();
		}
	}

	public void incrementNumberOfRecordsCreated()
	{
		mNumberOfRecordsCreated++;
	}

	public void incrementNumberOfRecordsLastUpdated()
	{
		mNumberOfRecordsLastUpdated++;
	}
}
