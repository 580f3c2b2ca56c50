/*
 * Holds the process group step that one summary input belongs to. Subclasses can read the
 * protected field directly, and setStep can replace the step after construction.
 */
package jaltenix.css.report.output.summary;

import jaltenix.css.report.process.input.ProcessGroupStep;

public abstract class SummaryInput
{

	protected ProcessGroupStep mStep;

	// ====================================================================
	// CONSTRUCTORS
	// ====================================================================

	public SummaryInput(ProcessGroupStep pStep)
	{
		mStep = pStep;
	}

	public ProcessGroupStep getStep()
	{
		return mStep;
	}

	public void setStep(ProcessGroupStep pStep)
	{
		mStep = pStep;
	}

}
