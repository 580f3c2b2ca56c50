/*
 * Lists the download formats, each with the file extension its output uses.
 */
package jaltenix.css.model.plan.download;

public enum PlanDownloadOption {
	EXCEL("xlsx"),
	XML("xml");
	
	private String mExt;
	
	private PlanDownloadOption(String pExt) {
		mExt = pExt;
	}
	public String getExtension() {
		return mExt;
	}
}
