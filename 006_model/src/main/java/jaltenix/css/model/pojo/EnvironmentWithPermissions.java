/*
 * Adds four permission settings to an environment: read, update, report and migrate. Each is a
 * PermissionActionDataObject with its own getter and setter.
 */
package jaltenix.css.model.pojo;

import jaltenix.css.model.utils.CSSCommonUtils;

public class EnvironmentWithPermissions extends EnvironmentDataObject {

	private static final long serialVersionUID = -9091800686568256335L;

	/**
	 * All four permission fields start null, and neither constructor assigns any of them.
	 */
	private PermissionActionDataObject mReadPermissionConfig;
	private PermissionActionDataObject mUpdatePermissionConfig;
	private PermissionActionDataObject mReportPermissionConfig;
	private PermissionActionDataObject mMigratePermissionConfig;

	public EnvironmentWithPermissions() {
	}

	/**
	 * Hands this instance and the given environment to CSSCommonUtils.copyProperties. The four
	 * permission fields are not assigned by this constructor.
	 */
	public EnvironmentWithPermissions(EnvironmentDataObject pEnvironmentDataObject) {
		CSSCommonUtils.copyProperties(this, pEnvironmentDataObject);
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

	public void setUpdatePermissionConfig(
			PermissionActionDataObject pUpdatePermissionConfig) {
		mUpdatePermissionConfig = pUpdatePermissionConfig;
	}

	public PermissionActionDataObject getReportPermissionConfig() {
		return mReportPermissionConfig;
	}

	public void setReportPermissionConfig(PermissionActionDataObject pReportPermissionConfig) {
		mReportPermissionConfig = pReportPermissionConfig;
	}

	public PermissionActionDataObject getMigratePermissionConfig() {
		return mMigratePermissionConfig;
	}

	public void setMigratePermissionConfig(PermissionActionDataObject pMigratePermissionConfig) {
		mMigratePermissionConfig = pMigratePermissionConfig;
	}
}
