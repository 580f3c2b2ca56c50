/*
 * Carries an optional variable value, with a flag that tells an explicit null passed to the setter
 * apart from a value that was never set.
 */
package jaltenix.css.migration.type;

public class ActionDetailResponse {
	
	private String mVariableValue;
	private boolean mVariableValueSet;
	
	public ActionDetailResponse() {
		super();
	}


	public String getVariableValue() {
		return mVariableValue;
	}


	public void setVariableValue(String pVariableValue) {
		mVariableValueSet = true;
		mVariableValue = pVariableValue;
	}


	public boolean isVariableValueSet() {
		return mVariableValueSet;
	}
	
}
