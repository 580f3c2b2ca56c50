/*
 * Carries a step's status with its warning and error messages, and defines record keys for looking
 * up migration step results by module, step and entity, and report step results by module and
 * step.
 */
package jaltenix.css.core.common;

import java.io.Serializable;
import java.util.List;

/**
 * Step status object
 *
 */
public class StatusResult implements Serializable {

	private static final long serialVersionUID = -274243409304730713L;

	private ProcessStatusEnum mStatus;
	private List<String> mWarnings;
	private List<String> mErrors;

	/**
	 * Leaves the status and both lists null until the setters are called.
	 */
	public StatusResult() {
	}
	
	public StatusResult(ProcessStatusEnum pStatus) {
		// The List.of lists cannot be modified, so callers must replace the warnings and errors
		// rather than add to them.
		this(pStatus, List.of(), List.of());
	}

	public StatusResult(ProcessStatusEnum pStatus, List<String> pWarnings, List<String> pErrors) {
		mStatus = pStatus;
		mWarnings = pWarnings;
		mErrors = pErrors;
	}

	public ProcessStatusEnum getStatus() {
		return mStatus;
	}

	public void setStatus(ProcessStatusEnum pStatus) {
		mStatus = pStatus;
	}

	public List<String> getWarnings() {
		return mWarnings;
	}

	public void setWarnings(List<String> pWarnings) {
		mWarnings = pWarnings;
	}

	public List<String> getErrors() {
		return mErrors;
	}

	public void setErrors(List<String> pErrors) {
		mErrors = pErrors;
	}

	@Override
	public String toString() {
		// Prints only the status, for example StatusResult{WARNING}, and leaves out the message
		// lists.
		return "StatusResult{" +
				mStatus +
				'}';
	}

	/**
	 * Custom record class to store/retrieve migration step status by module + step + entity
	 */
	public record MigrationStepResultKey(String moduleCode, String stepCode, String entityName) {
		@Override
		public String toString() {
			// Renders as, for example, (M1,S1,E1); the record's value-based equals and hashCode
			// let it serve as a map key.
			return String.format("(%s,%s,%s)", moduleCode, stepCode, entityName);
		}
	}

	/**
	 * Custom record class to store/retrieve report step status by module + step
	 */
	public record ReportStepResultKey(String moduleCode, String stepCode) {
		@Override
		public String toString() {
			return String.format("(%s,%s)", moduleCode, stepCode);
		}
	}
}
