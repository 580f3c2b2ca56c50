/*
 * Adds to a plan migration the list of its migration steps. The list is held by reference and is
 * null until setSteps is called.
 */
package jaltenix.css.model.pojo;

import java.util.List;

public class PlanMigrationWithSteps extends CssPlanMigrationDataObject {

	private List<PlanMigrationStepDataObject> mSteps;

	public List<PlanMigrationStepDataObject> getSteps() {
		return mSteps;
	}

	public void setSteps(List<PlanMigrationStepDataObject> pSteps) {
		mSteps = pSteps;
	}

}
