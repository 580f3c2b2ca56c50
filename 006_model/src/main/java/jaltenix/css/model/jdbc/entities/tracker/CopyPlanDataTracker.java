package jaltenix.css.model.jdbc.entities.tracker;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRowCommitTracker;
import jaltenix.css.model.api.PlanStepAPI;
import jaltenix.css.model.api.internal.CSSAPIExecutor;
import jaltenix.css.model.integration.artifactrepository.ArtifactMetadata;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegration;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteraction;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.jdbc.ExecutionDBAccess;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.plan.PlanZIP;
import jaltenix.css.model.plan.TemporaryPlansFolder;
import jaltenix.css.model.pojo.PlanLoadRequestName;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collection;

/**
 * Commit tracker that, after a plan-load request commits, copies the request's plan data XML from
 * its execution files into the plan's ZIP storage.
 */
public class CopyPlanDataTracker extends FlexDBRowCommitTracker {
	/**
	 * The logger for this class.
	 */
	private static final FlexLogger LOG = FlexLogger.getLogger(CopyPlanDataTracker.class.getName());

	/** Request Id of the request from where the data is copied to the plan. */
	private final Long mRequestId;

	/** Request Name of the request from where the data is copied to the plan. */
	private final String mRequestName;
	
	/** Id of the plan to which the data is copied from the request. */
	private final Long mPlanId;

	/**
	 * Constructor
	 *
	 * @param pRow
	 *            RequestDBRow
	 */
	public CopyPlanDataTracker(RequestDBRow pRow) {
		mRequestId = pRow.getRequestId();
		mPlanId = pRow.getPlanId();
		mRequestName = pRow.getName();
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
		// Trackers for the same request id are treated as one, so the copy runs once per request
		// per commit even if queued repeatedly. A tracker built from a row with a null request id
		// would throw here.
		if (pOtherTracker instanceof CopyPlanDataTracker) {
			CopyPlanDataTracker cpdt = (CopyPlanDataTracker) pOtherTracker;
			return cpdt.mRequestId.equals(mRequestId);
		}
		return false;
	}

	/**
	 * Implementation of the afterCommit hook that causes the data from the request to be copied over to the
	 * plan data file.
	 */
	@Override
	public void afterCommit() {
		// Requests not tied to a plan have nothing to copy.
		if (mPlanId == null) {
			// Request doesn't refer to any plan so do NOT try to copy data over to plan
			return;
		}
		this.copyPlanDataFile();
	}

	/**
	 * Persists/copy the plan data file contained in the storage folder of the request to the plan's
	 * folder storage.
	 */
	private void copyPlanDataFile() {
	    final String methodName = "copyPlanDataFile";
	    LOG.logFinestEntering(methodName);
	    try {
            // Uses the transaction current on this thread after commit, not one held by the
            // tracker.
            Long execId = new ExecutionDBAccess(FlexTransaction.getCurrent()).getExecutionIdForRequestId(mRequestId);
            ArtifactRepositoryIntegration artifactIntegration = ArtifactRepositoryIntegrationFactory.singleton().getDefault();
            ArtifactRepositoryInteraction execArtifacts = artifactIntegration.getInteraction(ArtifactRepositoryInteractionType.EXECUTION_FILES);
            ArtifactRepositoryInteraction planArtifacts = artifactIntegration.getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES);
            Collection<ArtifactMetadata> execFiles = execArtifacts.list(execId);
            // The first execution file named like "<x>-<y>.xml" is taken as the data file; with
            // none, the copy fails with an exception.
            ArtifactMetadata dataFile = execFiles.stream()
                    .filter(f -> f.getName().matches(".*-.*\\.xml"))
                    .findFirst()
                    .orElseThrow(() -> new FlexRuntimeException("Unable to find plan data file in artifacts"));
            
            // The request name must encode the module and step codes; these also set the entry
            // name, e.g. module M1 and step S2 give "M1-S2.xml".
            PlanLoadRequestName planStepRequestName = PlanLoadRequestName.fromRequestName(mRequestName);
            //get Plan Step named against planModule and PlanSTepCode
            PlanStepDBRow planStepRow = PlanStepDBRow.getTableDef()
            .selectOne(FlexTransaction.getCurrent(),
                    PlanStepDBRow.getTableDef().createQueryCriteria()
                    .andEqual(PlanStepDBRow.PLANID_INDEX, mPlanId)
                    .andEqual(PlanStepDBRow.MODULECODE_INDEX, planStepRequestName.getModuleCode())
                    .andEqual(PlanStepDBRow.STEPCODE_INDEX, planStepRequestName.getStepCode())
            );
            
            // Copy the file to a temporary directory for processing
            TemporaryPlansFolder temporaryPlansFolder = new TemporaryPlansFolder();
            // The temporary folder is cleaned even when download or ZIP update fails.
            try {
                String planFileName = String.format("%s-%s.xml", planStepRequestName.getModuleCode(), planStepRequestName.getStepCode());
                File planFile = new File(temporaryPlansFolder.getFolder(), planFileName);
                Files.createDirectories(planFile.getParentFile().toPath());
                // The artifact is downloaded into a local file because PlanZIP adds entries from
                // files.
                try (FileOutputStream fis = new FileOutputStream(planFile)) {
                    execArtifacts.downloadFile(execId, dataFile.getName(), fis);
                    LOG.logInfo(methodName, "Copied artifact data file {0} to {1}", new Object[] { dataFile.getName(), planFile});
                }
                
                // ADD (or REPLACE) the entry to the PlanZIP file in persistent storage
                PlanZIP planZIP = new PlanZIP(planArtifacts.getFolder(mPlanId));
                // An entry with the same name is replaced, so reloading a step overwrites its
                // earlier data.
                planZIP.addOrUpdate(planFile);
                
            } finally {
                // clean up the temporary files
                temporaryPlansFolder.clean();
            }
            
            // Update audit attributes after the Plan data file has been imported
            if(planStepRow != null) {
                // Audit info is updated only after the ZIP is written; a missing plan step only
                // skips this update, and the copied data stays.
                CSSAPIExecutor.singleton().consume(PlanStepAPI.class, api -> api.updatePlanStepLoadedInfo(planStepRow.getPlanStepId()));
            } else {
                LOG.logInfo(methodName, "Plan step not found for module/step: {0}/{1}. Skipping update to audit info.",
                        new Object[] { planStepRequestName.getModuleCode(), planStepRequestName.getStepCode() });
            }
	    } catch (Exception pE) {
	        // Any failure, including the missing data file, is rethrown unchecked to the commit
	        // tracker's caller, so it is not swallowed like the failure in PlanStepDeleteTracker.
	        throw new FlexRuntimeException(pE);
	    }
	    LOG.logFinestExiting(methodName);
    }
}
