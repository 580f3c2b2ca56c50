package jaltenix.css.model.enums;

/**
 * This enum represents the status of an execution request, with a display name for each value
 */
public enum CSSRequestStatusEnum {
	
	/**
	 * Constant names are matched by name from CSSExecutionStatusEnum, so renaming QUEUED, RUNNING
	 * or WARNING breaks that mapping.
	 */
	READY("Ready"),
	SUBMITTED("Submitted"),
	QUEUED("Queued"),
	RUNNING("Running"),
	COMPLETED("Completed"),
	WARNING("Warning"),
	FAILED("Failed")
	;
	
	private final String mDisplayName;
	private CSSRequestStatusEnum(String pDisplayName) {
		mDisplayName = pDisplayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
