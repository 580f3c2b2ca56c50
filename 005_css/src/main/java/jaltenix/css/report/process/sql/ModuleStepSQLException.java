/*
 * Signals a failure while building SQL for a module step, keeping the step and environment so
 * handlers can tell which step failed. The builder throws it when no derived table passes its
 * check, a union field lacks SQL at that position, or a filter is rejected.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;

/**
 * Exception that indicates an issue occurred in the sql generation for the module step
 */
public class ModuleStepSQLException extends RuntimeException
{
	private static final long serialVersionUID = -8789232766324217042L;

	private final BaseModuleStep mBaseModuleStep;
	private final CSSEnvironment mCSSEnvironment;

	public ModuleStepSQLException(BaseModuleStep pBaseModuleStep, CSSEnvironment pCSSEnvironment, String message)
	{
		super(message);
		mBaseModuleStep = pBaseModuleStep;
		mCSSEnvironment = pCSSEnvironment;
	}

	/**
	 * The message comes from the cause's toString, as with RuntimeException(Throwable).
	 */
	public ModuleStepSQLException(BaseModuleStep pBaseModuleStep, CSSEnvironment pCSSEnvironment, Throwable cause)
	{
		super(cause);
		mBaseModuleStep = pBaseModuleStep;
		mCSSEnvironment = pCSSEnvironment;
	}

	public BaseModuleStep getBaseModuleStep()
	{
		return mBaseModuleStep;
	}

	public CSSEnvironment getCSSEnvironment()
	{
		return mCSSEnvironment;
	}
}
