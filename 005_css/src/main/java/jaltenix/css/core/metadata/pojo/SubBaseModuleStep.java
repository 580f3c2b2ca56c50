/*
 * Adds three things to BaseModuleStep: a display flag, parameters grouped as a list of lists of
 * SubBaseModuleStepParameter, and a flat list of recursive parameters.
 */
package jaltenix.css.core.metadata.pojo;

import java.util.ArrayList;
import java.util.List;

public class SubBaseModuleStep extends BaseModuleStep {

	private static final long serialVersionUID = 5590325152952078773L;

	private boolean mDoNotDisplayAsDefault;
	/**
	 * Both lists start empty rather than null, so callers can add to them at once; a setter given
	 * null undoes that.
	 */
	private List<List<SubBaseModuleStepParameter>> mParameters = new ArrayList<>();
	private List<SubBaseModuleStepParameter> mRecursiveParameters = new ArrayList<>();

	public boolean isDoNotDisplayAsDefault() {
		return mDoNotDisplayAsDefault;
	}

	public void setDoNotDisplayAsDefault(boolean pDoNotDisplayAsDefault) {
		this.mDoNotDisplayAsDefault = pDoNotDisplayAsDefault;
	}

	public List<List<SubBaseModuleStepParameter>> getParameters() {
		return mParameters;
	}

	public void setParameters(List<List<SubBaseModuleStepParameter>> pParameters) {
		this.mParameters = pParameters;
	}

	public List<SubBaseModuleStepParameter> getRecursiveParameters() {
		return mRecursiveParameters;
	}

	public void setRecursiveParameters(List<SubBaseModuleStepParameter> pRecursiveParameters) {
		this.mRecursiveParameters = pRecursiveParameters;
	}

	@Override
	public String toString() {
		// Code and name come through the inherited getters, because this class has no fields of
		// its own for them.
		return "SubBaseModuleStep{" + "mCode=" + getCode() + ", mName=" + getName() + ", mDoNotDisplayAsDefault=" + mDoNotDisplayAsDefault + ", mParameters=" + mParameters + ", mRecursiveParameters=" + mRecursiveParameters + '}';
	}

}
