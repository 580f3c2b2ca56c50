/*
 * Accumulates deficient record counts per data source for one step or sub step and provides the
 * step title shown in the deficient record summary.
 */
package jaltenix.css.report.output.summary.comparison;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.report.output.summary.SummaryInput;
import jaltenix.css.report.process.input.ProcessGroupStep;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeficientRecordSummaryInput extends SummaryInput
{
	private final BaseModuleStep mBaseModuleStep;
	private String mEntityName;
	/**
	 * A LinkedHashMap keeps sources in the order they were first counted, which becomes the column
	 * order of the summary row.
	 */
	private Map<String, Long> mNumberOfDeficientRecords = new LinkedHashMap<>();

	public DeficientRecordSummaryInput(ProcessGroupStep pStep, BaseModuleStep pModuleStep)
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

	public Map<String, Long> getNumberOfDeficientRecords()
	{
		return mNumberOfDeficientRecords;
	}

	public void incrementNumberOfDeficientRecords(String pSource, Long pNumberOfDeficientRecords)
	{
		// Adds to the running total rather than replacing it: adding 2 then 3 for one source
		// stores 5, and a source seen for the first time starts from 0.
		mNumberOfDeficientRecords.put(pSource, mNumberOfDeficientRecords.getOrDefault(pSource, 0L) + pNumberOfDeficientRecords);
	}

	public BaseModuleStep getBaseModuleStep()
	{
		return mBaseModuleStep;
	}

	public String getStepTitle()
	{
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
