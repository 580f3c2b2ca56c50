/*
 * Base run option that implements the process instrumentation hooks and exposes the run context to
 * its subclasses.
 */
package jaltenix.css.report.runoption;

import jaltenix.css.report.instrumentation.IProcessInstrumentation;
import jaltenix.css.report.orchestration.RunOptionEnum;

import java.io.Serializable;
import java.util.Map;

public class RunOption implements IProcessInstrumentation
{
	private static final long serialVersionUID = -3821400626640839438L;

	/**
	 * Set once in the constructor; SeededDataOptions reads the run type from it.
	 */
	private final RunOptionContext mContext;

	public RunOption(final Map<RunOptionEnum, Serializable> pAllOptions, final RunOptionContext pContext) {
		mContext = pContext;
	}

	public RunOptionContext getContext() {
		return mContext;
	}
}
