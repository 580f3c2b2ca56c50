/*
 * Hands back the extracted step XML unchanged. The file sits in the generator's temporary folder,
 * so it is gone after cleanup().
 */
package jaltenix.css.model.plan.download;

import jaltenix.css.model.pojo.CssPlanDataObject;

import java.io.File;

public class PlanXMLGenerator extends PlanDownloadGenerator {
	
	public PlanXMLGenerator(CssPlanDataObject pPlan, String pModuleCode, String pStepCode) {
		super(pPlan, pModuleCode, pStepCode);
	}
	
	@Override
	protected File _generate(File pPlanXMLFile) throws Exception {
		return pPlanXMLFile;
	}
	
}
