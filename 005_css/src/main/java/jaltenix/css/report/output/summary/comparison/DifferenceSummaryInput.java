/*
 * Holds the difference counts for one compared step or sub step, filled through setters, and
 * builds the step title used by the difference summary.
 */
package jaltenix.css.report.output.summary.comparison;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.report.output.summary.SummaryInput;
import jaltenix.css.report.process.input.ProcessGroupStep;

public class DifferenceSummaryInput extends SummaryInput
{
	private final BaseModuleStep mBaseModuleStep;
	private String mEntityName;
	/**
	 * The three counts start at zero, and their setters replace them rather than add to them.
	 */
	private long mNumberOfRecordsWithDifferences;
	private long mNumberOfDifferences;
	/**
	 * DifferenceSummary renders a negative value here as "N/A"; the default of 0 is shown as 0.
	 */
	private long mNumberOfWhiteSpaceDifferences;

	public DifferenceSummaryInput(ProcessGroupStep pStep, BaseModuleStep pModuleStep)
	{
		super(pStep);
		mBaseModuleStep = pModuleStep;
	}

	public String getEntityName()
	{
		return mEntityName;
	}

	public void setEntityName(String pEntityName)
	{
		mEntityName = pEntityName;
	}

	public long getNumberOfRecordsWithDifferences()
	{
		return mNumberOfRecordsWithDifferences;
	}

	public void setNumberOfRecordsWithDifferences(long pNumberOfRecordsWithDifferences)
	{
		mNumberOfRecordsWithDifferences = pNumberOfRecordsWithDifferences;
	}

	public long getNumberOfDifferences()
	{
		return mNumberOfDifferences;
	}

	public void setNumberOfDifferences(long pNumberOfDifferences)
	{
		mNumberOfDifferences = pNumberOfDifferences;
	}

	public long getNumberOfWhiteSpaceDifferences()
	{
		return mNumberOfWhiteSpaceDifferences;
	}

	public void setNumberOfWhiteSpaceDifferences(long pNumberOfWhiteSpaceDifferences)
	{
		mNumberOfWhiteSpaceDifferences = pNumberOfWhiteSpaceDifferences;
	}

	public BaseModuleStep getBaseModuleStep()
	{
		return mBaseModuleStep;
	}

	public String getStepTitle()
	{
		// A SubBaseModuleStep title joins the parent module step name and the sub step name with "
		// > "; any other step uses the parent name alone.
		if (mBaseModuleStep instanceof SubBaseModuleStep subStep)
		{
			return String.format("%s > %s", getStep().getModuleStep().getName(), subStep.getName());
		}
		else
		{
			return getStep().getModuleStep().getName();
		}
	}
}
