/*
 * Adds to a plan the list of its steps. The list is held by reference and is null until setSteps
 * is called.
 */
package jaltenix.css.model.pojo;

import java.util.List;

public class PlanWithStepsObject extends CssPlanDataObject {

	private List<PlanStepDataObject> mSteps;

	public List<PlanStepDataObject> getSteps() {
		return mSteps;
	}

	public void setSteps(List<PlanStepDataObject> pSteps) {
		mSteps = pSteps;
	}
}
