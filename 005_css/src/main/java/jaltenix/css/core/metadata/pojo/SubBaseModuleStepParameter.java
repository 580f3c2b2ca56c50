/*
 * Holds one named parameter that pairs an SQL field on this side with an SQL field and a field
 * code on the parent side, plus the operator placed between the two fields.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

public class SubBaseModuleStepParameter implements Serializable {

	private String mName;
	private String mParentFieldCode;
	private String mThisSqlField;
	private String mParentSqlField;
	private String mJoinOperator;

	/**
	 * Sets "=" here so the operator is non-null on a fresh instance; only an explicit
	 * setJoinOperator call changes it.
	 */
	public SubBaseModuleStepParameter() {
		setJoinOperator("=");
	}

	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		mName = pName;
	}

	public String getParentFieldCode() {
		return mParentFieldCode;
	}

	public void setParentFieldCode(String pParentFieldCode) {
		mParentFieldCode = pParentFieldCode;
	}

	public String getParentSqlField() {
		return mParentSqlField;
	}

	public void setParentSqlField(String pParentSqlField) {
		mParentSqlField = pParentSqlField;
	}

	public String getThisSqlField() {
		return mThisSqlField;
	}

	public void setThisSqlField(String pThisSqlField) {
		mThisSqlField = pThisSqlField;
	}

	/**
	 * Uses only the index and no field of this object: 0 gives CSS_JOIN_KEY_0, and -1 gives
	 * CSS_JOIN_KEY_-1.
	 */
	public String getChildJoinKey(int pIndex) {
		return String.format("CSS_JOIN_KEY_%s", pIndex);
	}

	public String getJoinOperator() {
		return mJoinOperator;
	}

	public void setJoinOperator(String pJoinOperator) {
		mJoinOperator = pJoinOperator;
	}

	@Override
	public String toString() {
		return "SubBaseModuleStepParameter{" +
			   "mName=" + mName +
			   ", mParentFieldCode=" + mParentFieldCode +
			   ", mThisSqlField=" + mThisSqlField +
			   ", mParentSqlField=" + mParentSqlField +
			   ", mJoinOperator=" + mJoinOperator +
			   '}';
	}
}
