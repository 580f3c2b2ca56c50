package jaltenix.css.model.jdbc.entities.tracker;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRowCommitTracker;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.plan.PlanZIP;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.util.Objects;

/**
 * Commit tracker that removes a plan step's data entry from the plan ZIP only once the step's
 * deletion has been committed.
 */
public class PlanStepDeleteTracker extends FlexDBRowCommitTracker {
	
    /**
     * The logger for this class.
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(PlanStepDeleteTracker.class
            .getName());
    
	/** Id of the plan whose step data is deleted. */
	private final Long mPlanId;

	/** Module Code of the plan step whose data is deleted. */
	private final String mModuleCode;
	
	/** Step Code of the plan step whose data is deleted. */
	private final String mStepCode;

	/**
	 * Constructor
	 *
	 * @param pPlanId
	 *            Plan Id
	 * @param pModuleCode
	 *         Module Code
	 * @param pStepCode
	 *         Step Code
	 */
	public PlanStepDeleteTracker(Long pPlanId, String pModuleCode, String pStepCode) {
		mPlanId = pPlanId;
		mModuleCode = pModuleCode;
		mStepCode = pStepCode;
	}

	/**
	 * Checks if two trackers are duplicates
	 *
	 * @param pOtherTracker
	 *            the other FlexDBRowCommitTracker to compare.
	 * @return true if the two trackers are Duplicate, false otherwise.
	 */
	@Override
	public boolean isDuplicate(FlexDBRowCommitTracker pOtherTracker) {
		if (pOtherTracker instanceof PlanStepDeleteTracker) {
			PlanStepDeleteTracker pstracker = (PlanStepDeleteTracker) pOtherTracker;
			// Objects.equals lets null codes compare equal, so duplicate trackers for the same
			// step collapse to one delete.
			return Objects.equals(mPlanId, pstracker.mPlanId) &&
			        Objects.equals(mModuleCode, pstracker.mModuleCode) &&
			        Objects.equals(mStepCode, pstracker.mStepCode);                    
		}
		return false;
	}

	/**
	 * Implementation of the afterCommit hook that causes the plan step data entry to be deleted from the plan's
	 * persistent data storage.
	 * 
	 * Deletion would only occur after the removal of the plan step from the database was committed.
	 */
	@Override
	public void afterCommit() {
	    final String methodName = "afterCommit";
	    try {
	        File planFolder = ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES).getFolder(mPlanId);
	        // Must match the "<module>-<step>.xml" entry name written by CopyPlanDataTracker, or
	        // the entry is left behind.
	        String entryName = String.format("%s-%s.xml", mModuleCode, mStepCode);
	        PlanZIP planZIP = new PlanZIP(planFolder);
	        planZIP.delete(entryName);
	    } catch (Exception pE) {
	        // A failure only logs a warning because the database delete is already committed; the
	        // ZIP entry may then remain.
	        LOG.logWarning(methodName, pE, "Failed to delete plan step data for plan {0}, module {1}, step {2}", new Object[] { mPlanId, mModuleCode, mStepCode });
	    }
	}
}
