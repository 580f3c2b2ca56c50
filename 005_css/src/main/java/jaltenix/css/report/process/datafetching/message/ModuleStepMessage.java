/*
 * Base for messages raised by a module step, passed on as summary input built from that step. It
 * records the data source, procedure, description and optional additional details. Subclasses fix
 * the message type, and the critical flag starts false.
 */
package jaltenix.css.report.process.datafetching.message;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.output.summary.SummaryInput;
import jaltenix.css.report.process.input.ProcessGroupStep;

public abstract class ModuleStepMessage extends SummaryInput
{
	private final String mDescription;
	private final CSSDataSource mDataSource;
	private final String mProcedure;
	/**
	 * Not final: null unless the five-argument constructor supplied it.
	 */
	private String mAdditionalDetails;
	private boolean mCritical;
	
	public ModuleStepMessage(ProcessGroupStep pModuleStep, CSSDataSource pDataSource, String pProcedure, String pDescription)
	{
		super(pModuleStep);
		this.mCritical = false;
		this.mProcedure = pProcedure;
		this.mDescription = pDescription;
		this.mDataSource = pDataSource;
	}
	
	/**
	 * Chains to the four-argument constructor first, so the critical flag is reset before the
	 * details are set.
	 */
	public ModuleStepMessage(ProcessGroupStep pModuleStep, CSSDataSource pDataSource, String pProcedure, String pDescription, String pAdditionalDetails)
	{
		this(pModuleStep, pDataSource, pProcedure, pDescription);
		this.mAdditionalDetails = pAdditionalDetails;
	}
	
	public String getDescription()
	{
		return mDescription;
	}
	
	public String getProcedure()
	{
		return mProcedure;
	}
	
	public String getAdditionalDetails()
	{
		return mAdditionalDetails;
	}
	
	public abstract ModuleStepMessageType getMessageType();
	
	public CSSDataSource getDataSource()
	{
		return mDataSource;
	}
	
	public boolean isCritical()
	{
		return this.mCritical;
	}
	
	/**
	 * Sets the flag for good, since nothing clears it, and returns this so the call can be chained
	 * onto construction.
	 */
	public ModuleStepMessage markCritical()
	{
		this.mCritical = true;
		return this;
	}
}
