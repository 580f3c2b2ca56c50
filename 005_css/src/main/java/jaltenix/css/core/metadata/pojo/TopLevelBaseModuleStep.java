/*
 * Extends BaseModuleStep with settings held only on a step that has no parent: the code of its
 * base module, a page orientation string, a disallow-compare flag, and a list of
 * ModuleStepDependency entries.
 */
package jaltenix.css.core.metadata.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A top level BaseModuleStep is one that does not have a parent. In other words
 * this BaseModuleStep has not been linked (added as a subBaseModuleStep) to some
 * other BaseModuleStep.
 */
public class TopLevelBaseModuleStep extends BaseModuleStep {

	private static final long serialVersionUID = 2735012858973299420L;

	private String mBaseModuleCode;

	private String mPageOrientation;
	
	private boolean mDisallowCompare;
	
	/**
	 * Starts as an empty list, so getDependentSteps returns a usable list until a setter replaces
	 * it, possibly with null.
	 */
	private List<ModuleStepDependency> mDependentSteps = new ArrayList<>();
	
    public String getBaseModuleCode() {
        return mBaseModuleCode;
    }

    public void setBaseModuleCode(String pBaseModuleCode) {
        this.mBaseModuleCode = pBaseModuleCode;
    }

    public boolean isDisallowCompare() {
        return mDisallowCompare;
    }

    public void setDisallowCompare(boolean pDisallowCompare) {
        this.mDisallowCompare = pDisallowCompare;
    }

    public String getPageOrientation() {
        return mPageOrientation;
    }

    public void setPageOrientation(String pPageOrientation) {
        this.mPageOrientation = pPageOrientation;
    }

    public List<ModuleStepDependency> getDependentSteps() {
        return mDependentSteps;
    }

    public void setDependentSteps(List<ModuleStepDependency> pDependentSteps) {
        this.mDependentSteps = pDependentSteps;
    }

    @Override
    public String toString() {
        // Reports fields and sub-steps only as counts and treats a null list as 0, so a step with
        // no field list prints mFieldCount=0 instead of failing on size().
        return "TopLevelBaseModuleStep{" + "mCode=" + getCode() 
                + ", mName=" + getName()
                + ", mBaseModuleCode=" + mBaseModuleCode 
                + ", mPageOrientation=" + mPageOrientation 
                + ", mDisallowCompare=" + mDisallowCompare 
                + ", mDependentSteps=" + mDependentSteps
                + ", mFieldCount=" + (getFields() == null ? 0 : getFields().size())
                + ", mSubStepCount=" + (getSubSteps() == null ? 0 : getSubSteps().size())
                + '}';
    }
	
}
