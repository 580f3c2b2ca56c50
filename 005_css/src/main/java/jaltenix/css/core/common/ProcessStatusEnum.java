/*
 * Step statuses with a severity rank: null and SKIPPED rank 0, rising through SUCCESS and WARNING
 * to ERROR at 3.
 */
package jaltenix.css.core.common;

/**
 * Enum for step-level processing status
 */
public enum ProcessStatusEnum {
	SUCCESS,
	WARNING,
	SKIPPED,
	ERROR;
	
	public static int reportStepSeverityRank(ProcessStatusEnum pStatus) {
		return pStatus == null ? 0 : switch (pStatus) {
			case SKIPPED -> 0;
			case SUCCESS -> 1;
			case WARNING -> 2;
			case ERROR -> 3;
		};
	}
}
