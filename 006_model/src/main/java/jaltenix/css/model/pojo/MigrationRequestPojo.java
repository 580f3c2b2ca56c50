/*
 * Extends the request-creation payload with the data a plan migration needs: the plan id, the plan
 * migration id, and the list of step migration inputs.
 */
package jaltenix.css.model.pojo;

import jaltenix.css.plugin.input.PluginStepMigrationInput;

import java.util.List;

public class MigrationRequestPojo extends RequestCreatePojo {

	/**
	 * The accessors store and return this list reference as given.
	 */
	private List<PluginStepMigrationInput> mSteps;
	private Long mPlanId;
	private Long mPlanMigrationId;

	public Long getPlanId() {
		return mPlanId;
	}

	public void setPlanId(Long pPlanId) {
		mPlanId = pPlanId;
	}

	public List<PluginStepMigrationInput> getSteps() {
		return mSteps;
	}

	public void setSteps(List<PluginStepMigrationInput> pSteps) {
		mSteps = pSteps;
	}

	public Long getPlanMigrationId() {
		return mPlanMigrationId;
	}

	public void setPlanMigrationId(Long pPlanMigrationId) {
		mPlanMigrationId = pPlanMigrationId;
	}
}
