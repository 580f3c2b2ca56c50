/*
 * Module step message for warnings, with an optional warning number; its type is always WARNING,
 * and unlike an error it is critical only after markCritical is called.
 */
package jaltenix.css.report.process.datafetching.message;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.process.input.ProcessGroupStep;

public class ModuleStepWarning extends ModuleStepMessage
{
	/**
	 * Null unless the six-argument constructor or setWarningNumber sets it.
	 */
	private String mWarningNumber;
	
	public ModuleStepWarning(ProcessGroupStep pModuleStep, CSSDataSource pDataSource, String pProcedure, String pDescription)
	{
		super(pModuleStep, pDataSource, pProcedure, pDescription);
	}

	/**
	 * Leaves the warning number null; the four-argument form also leaves the additional details
	 * null.
	 */
	public ModuleStepWarning(ProcessGroupStep pModuleStep, CSSDataSource pDataSource, String pProcedure, String pDescription, String pAdditionalDetails)
	{
		super(pModuleStep, pDataSource, pProcedure, pDescription, pAdditionalDetails);
	}
	
	public ModuleStepWarning(ProcessGroupStep pModuleStep, CSSDataSource pDataSource, String pProcedure, String pDescription, String pAdditionalDetails, String pWarningNumber)
	{
		super(pModuleStep, pDataSource, pProcedure, pDescription, pAdditionalDetails);
		this.mWarningNumber = pWarningNumber;
	}
	
	@Override
	public ModuleStepMessageType getMessageType()
	{
		return ModuleStepMessageType.WARNING;
	}
	
	public String getWarningNumber()
	{
		return mWarningNumber;
	}
	
	public void setWarningNumber(String pWarningNumber)
	{
		mWarningNumber = pWarningNumber;
	}
}
