/*
 * Picks the generator for a download format. EXCEL gets the workbook converter and XML gets the
 * pass-through, and both are built with the same plan, module and step.
 */
package jaltenix.css.model.plan.download;

import jaltenix.css.model.pojo.CssPlanDataObject;

public class PlanOutputFactory {
	
	public static PlanDownloadGenerator get(PlanDownloadOption pFormat, CssPlanDataObject pPlan, String pModuleCode, String pStepCode) {
		PlanDownloadGenerator generator;
		
		switch (pFormat) {
		case EXCEL:
			generator = new PlanXMLToExcelGenerator(pPlan, pModuleCode, pStepCode);
			break;
		case XML:
			generator = new PlanXMLGenerator(pPlan, pModuleCode, pStepCode);
			break;
		default:
			// Reached only by an enum constant that has no case here. A null format fails at the
			// switch with NullPointerException.
			throw new IncompatibleClassChangeError();
		}
		
		return generator;
	}

}
