/*
 * Module step message for errors that carries an error code besides the base fields; its type is
 * always ERROR and it is always critical.
 */
package jaltenix.css.report.process.datafetching.message;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.process.input.ProcessGroupStep;

public class ModuleStepError extends ModuleStepMessage
{
	private String mErrorCode;
	
	public ModuleStepError(ProcessGroupStep pModuleStep, CSSDataSource pEnvironment, String pProcedure, String pDescription, String pErrorCode)
	{
		super(pModuleStep, pEnvironment, pProcedure, pDescription);
		mErrorCode = pErrorCode;
	}
	
	/**
	 * Takes the additional details before the error code; the other constructor leaves the details
	 * null.
	 */
	public ModuleStepError(ProcessGroupStep pModuleStep, CSSDataSource pEnvironment, String pProcedure, String pDescription, String pAdditionalDetails, String pErrorCode)
	{
		super(pModuleStep, pEnvironment, pProcedure, pDescription, pAdditionalDetails);
		mErrorCode = pErrorCode;
	}
	
	public String getErrorCode()
	{
		return mErrorCode;
	}
	
	public void setErrorCode(String pErrorCode)
	{
		mErrorCode = pErrorCode;
	}
	
	@Override
	public ModuleStepMessageType getMessageType()
	{
		return ModuleStepMessageType.ERROR;
	}
	
	/**
	 * Overrides the base flag, so an error is critical even when markCritical was never called.
	 */
	@Override
	public boolean isCritical()
	{
		return true;
	}
}
