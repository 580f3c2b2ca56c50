/*
 * Describes a module: its code, name, description, custom flag, parent group, steps and step
 * groups. Two derived reads walk up the chain of parent ModuleGroup objects. getLicenseArea
 * returns the nearest non-empty license area. getRootGroupName returns the name of the top group
 * that sits directly below a group coded ROOT, or directly below nothing.
 */
package jaltenix.css.core.metadata.pojo;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serial;
import java.io.Serializable;
import java.util.List;

public class CSSModule implements Serializable {

    @Serial
    private static final long serialVersionUID = -7681790557659883400L;

    private String mCode;
    private String mName;
    private String mDescription;
    private boolean mCustom;
    private ModuleGroup mParent;
    private List<ModuleStep> mModuleSteps;
    private List<ModuleStepGroup> mModuleStepGroups;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public boolean isCustom() {
        return mCustom;
    }

    public void setCustom(boolean pCustom) {
        mCustom = pCustom;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public List<ModuleStepGroup> getModuleStepGroups() {
        return mModuleStepGroups;
    }

    public void setModuleStepGroups(List<ModuleStepGroup> pModuleStepGroups) {
        mModuleStepGroups = pModuleStepGroups;
    }

    public ModuleGroup getParent() {
        return mParent;
    }

    public void setParent(ModuleGroup pParent) {
        mParent = pParent;
    }

    public List<ModuleStep> getModuleSteps() {
        return mModuleSteps;
    }

    public void setModuleSteps(List<ModuleStep> pModuleSteps) {
        mModuleSteps = pModuleSteps;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    /**
     * Starts at the direct parent and moves upward, returning the first license area that
     * FlexCommonUtils reports as non-empty; with no parent, or no group that has one, it returns
     * null.
     */
    public String getLicenseArea() {
        ModuleGroup parent = mParent;
        while (parent != null) {
            if (FlexCommonUtils.isNotEmpty(parent.getLicenseArea())) {
                return parent.getLicenseArea();
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Stops at the first group whose parent is null or has code "ROOT". Trace: the chain Sub ->
     * Area -> ROOT moves from Sub to Area and returns Area's name; Sub -> Area with nothing above
     * also returns Area's name; with no parent the result is an empty string.
     */
    public String getRootGroupName() {
        ModuleGroup root = mParent;
        boolean done = false;
        while (root != null && !done) {
            if(root.getParent() == null || "ROOT".equals(root.getParent().getCode())) {
                done = true;
            } else {
                root = root.getParent();
            }
        }
        return root != null ? root.getName() : "";
    }

    @Override
    public String toString() {
        // Prints only the parent's code rather than the whole parent, while the steps and step
        // groups print through their own toString.
        return "CSSModule{" +
                "mCode=" + mCode +
                ", mName=" + mName +
                ", mCustom=" + mCustom +
                ", mParentCode=" + (mParent != null ? mParent.getCode() : null) +
                ", mModuleSteps=" + mModuleSteps +
                ", mModuleStepGroups=" + mModuleStepGroups +
                '}';
    }
}
