/*
 * Describes a group of run options as a node in a tree: a code, name and description, the options
 * it holds, conditions for disabling or hiding it, a tab flag, and links up to a parent and down
 * to sub-groups. Sub-groups are held twice, once as codes and once as objects, and nothing in this
 * class fills one from the other or keeps the two in step.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.List;

public class RunOptionsGroup implements Serializable {

	private String mCode;
	private String mName;

	private String mDescription;

	/**
	 * Parent and sub-group objects can point at each other, so the graph of groups may contain
	 * cycles.
	 */
	private RunOptionsGroup mParent;

	private List<String> mSubGroups;

	private List<RunOptionsGroup> mSubGroupObjects;

	private List<CSSTargetCondition> mDisableWhen;
	private List<CSSTargetCondition> mHideWhen;

	private List<RunOption> mOptions;

	private boolean tab;

	public String getCode() {
		return mCode;
	}

	public void setCode(String pCode) {
		this.mCode = pCode;
	}

	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		this.mName = pName;
	}

	public List<RunOption> getOptions() {
		return mOptions;
	}

	public void setOptions(List<RunOption> pOptions) {
		this.mOptions = pOptions;
	}

	public RunOptionsGroup getParent() {
		return mParent;
	}

	public void setParent(RunOptionsGroup pParent) {
		this.mParent = pParent;
	}

	public List<RunOptionsGroup> getSubGroupObjects() {
		return mSubGroupObjects;
	}

	public void setSubGroupObjects(List<RunOptionsGroup> pSubGroupObjects) {
		this.mSubGroupObjects = pSubGroupObjects;
	}

	public List<String> getSubGroups() {
		return mSubGroups;
	}

	public void setSubGroups(List<String> pSubGroups) {
		this.mSubGroups = pSubGroups;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String pDescription) {
		this.mDescription = pDescription;
	}

	public List<CSSTargetCondition> getDisableWhen() {
		return mDisableWhen;
	}

	public void setDisableWhen(List<CSSTargetCondition> pDisableWhen) {
		this.mDisableWhen = pDisableWhen;
	}

	public List<CSSTargetCondition> getHideWhen() {
		return mHideWhen;
	}

	public void setHideWhen(List<CSSTargetCondition> pHideWhen) {
		this.mHideWhen = pHideWhen;
	}

	public boolean isTab() {
		return tab;
	}

	public void setTab(boolean pTab) {
		this.tab = pTab;
	}

	@Override
	public String toString() {
		// Prints the parent only by its code, so the text does not pull in the parent's options or
		// its ancestors.
		return "RunOptionsGroup{" +
				"mCode=" + mCode +
				", mName=" + mName +
				", mParentCode=" + (mParent != null ? mParent.getCode() : null) +
				", tab=" + tab +
				", mOptions=" + mOptions +
				'}';
	}

}
