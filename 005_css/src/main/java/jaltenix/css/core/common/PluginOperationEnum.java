/*
 * Lists the plugin operations, report and migration, each with a human-readable display name.
 */
package jaltenix.css.core.common;

public enum PluginOperationEnum {
	REPORT("Report"),
	MIGRATION("Migration");
	
	private final String mDisplayName;
	
	private PluginOperationEnum(String pDisplayName) {
		mDisplayName = pDisplayName;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
}
