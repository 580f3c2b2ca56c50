/*
 * Adds read and update permission settings to a plan. Each is a PermissionActionDataObject with a
 * plain getter and setter. Both stay null until they are set.
 */
package jaltenix.css.model.pojo;

import jaltenix.css.model.utils.CSSCommonUtils;

public class CssPlanWithPermissions extends CssPlanDataObject {

	private static final long serialVersionUID = -7248724592166210793L;

	private PermissionActionDataObject mReadPermissionConfig;
	private PermissionActionDataObject mUpdatePermissionConfig;

	public CssPlanWithPermissions() {
	}

	/**
	 * Hands this instance and the given plan to CSSCommonUtils.copyProperties. This constructor
	 * does not set either permission field itself.
	 */
	public CssPlanWithPermissions(CssPlanDataObject pCssPlanDataObject) {
		CSSCommonUtils.copyProperties(this, pCssPlanDataObject);
	}

	public PermissionActionDataObject getReadPermissionConfig() {
		return mReadPermissionConfig;
	}

	public void setReadPermissionConfig(PermissionActionDataObject pReadPermissionConfig) {
		mReadPermissionConfig = pReadPermissionConfig;
	}

	public PermissionActionDataObject getUpdatePermissionConfig() {
		return mUpdatePermissionConfig;
	}

	public void setUpdatePermissionConfig(PermissionActionDataObject pUpdatePermissionConfig) {
		mUpdatePermissionConfig = pUpdatePermissionConfig;
	}
}
