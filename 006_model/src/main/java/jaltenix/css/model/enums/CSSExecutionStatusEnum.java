package jaltenix.css.model.enums;

/**
 * This enum represents the status of an execution
 */
public enum CSSExecutionStatusEnum {

	/**
	 * QUEUED, RUNNING and WARNING must keep names that also exist in CSSRequestStatusEnum, because
	 * getMatchingCSSRequestStatus maps them by name.
	 */
	QUEUED,
	RUNNING,
	SUCCESS,
	WARNING,
	FAILURE,
	;

	/**
	 * Gets the matching CSS Request Status enum
	 * @return the matching CSS Request Status
	 */
	public CSSRequestStatusEnum getMatchingCSSRequestStatus() {
		if (this == SUCCESS) {
			return CSSRequestStatusEnum.COMPLETED;
		}
		
		if (this == FAILURE) {
			return CSSRequestStatusEnum.FAILED;
		}
		
		// valueOf throws IllegalArgumentException if a constant here has no same-named request
		// status.
		return CSSRequestStatusEnum.valueOf(this.name());
	}

}
