/*
 * Base for building a downloadable file from one module step of a stored plan. Each instance makes
 * its own TemporaryPlansFolder when it is created. generate() finds the plan's folder through the
 * artifact repository's PLAN_FILES interaction, extracts the "module-step.xml" entry into the
 * temporary folder and passes it to the subclass's _generate. The folder is deleted on failure. On
 * success the returned file stays inside it until cleanup() is called, so cleanup must wait until
 * the caller has used the file. validate() is an empty hook for subclasses, and generate does not
 * call it.
 */
package jaltenix.css.model.plan.download;

import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegration;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteraction;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.plan.PlanZIP;
import jaltenix.css.model.plan.TemporaryPlansFolder;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;

public abstract class PlanDownloadGenerator {
	private static final FlexLogger LOG = FlexLogger.getLogger(PlanDownloadGenerator.class.getName());

	protected final CssPlanDataObject mPlan;
	protected final String mModuleCode;
	protected final String mStepCode;
	
	/**
	 * The field initializer runs before the constructor body, so a directory already exists on
	 * disk once any generator is built, even if generate is never called.
	 */
	protected TemporaryPlansFolder mTemporaryPlansFolder = new TemporaryPlansFolder();
	
	public PlanDownloadGenerator(CssPlanDataObject pPlan, String pModuleCode, String pStepCode) {
		mPlan = pPlan;
		mModuleCode = pModuleCode;
		mStepCode = pStepCode;
	}
	
	public void validate() {};
	
	protected File retrievePlanXMLFile() {
		ArtifactRepositoryIntegration artifactIntegration = ArtifactRepositoryIntegrationFactory.singleton().getDefault();
		ArtifactRepositoryInteraction planArtifacts = artifactIntegration.getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES);
		
		String planFileName = String.format("%s-%s.xml", mModuleCode, mStepCode);
		
		PlanZIP planZIP = new PlanZIP(planArtifacts.getFolder(mPlan.getPlanId()));
		return planZIP.retrieve(planFileName, mTemporaryPlansFolder.getFolder());
	}
	
	public File generate() {
		String methodName = "generate";

		LOG.logFinerEntering(methodName, mPlan.getName(), mModuleCode, mStepCode);

		File tempOutputDir = mTemporaryPlansFolder.getFolder();
		File result = null;
		boolean success = false;
		
		try {
			File planXMLFile = retrievePlanXMLFile();
			// The result is usually a file inside the temporary folder, so the folder has to stay
			// in place after success.
			result = _generate(planXMLFile);
			success = true;
		} catch (Exception e) {
			// Every checked or unchecked Exception leaves as an unchecked FlexRuntimeException.
			throw new FlexRuntimeException(e);
		} finally {
			// The flag is checked in finally so that an Error, which the catch does not handle,
			// also deletes the folder.
			if (!success) {
				mTemporaryPlansFolder.clean();
			}
		}
		
		LOG.logFinerExiting(methodName, tempOutputDir);	
		
		return result;
	}
	
	/**
	 * Generate output data from a plan XML file
	 * @param pPlanXMLFile
	 * @return {@link File} object of downloadable file
	 * @throws Exception
	 */
	protected abstract File _generate(File pPlanXMLFile) throws Exception;	
	
	public void cleanup() {
		// The field is protected and not final, so a subclass may have cleared it.
		if (mTemporaryPlansFolder != null) {
			mTemporaryPlansFolder.clean();
		}
	}

}
