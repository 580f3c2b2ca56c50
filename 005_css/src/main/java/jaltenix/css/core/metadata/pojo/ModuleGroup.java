/*
 * Models one node in a tree of module groups, with a parent, child groups, contained modules, a
 * license area and a map of excluded module steps. The parent link and the child list are set
 * separately, and this class never makes them agree. Looking up a child by code walks the child
 * list in order.
 */
package jaltenix.css.core.metadata.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * This is the module group metadata object.
 */
public class ModuleGroup implements Serializable {

    private static final long serialVersionUID = -7972417624099690142L;

    private String mCode;
    private String mName;
    private String mDescription;
    private ModuleGroup mParent;

    /**
     * Jackson reads and writes this field under the JSON key "moduleGroups".
     */
    @JsonProperty("moduleGroups")
    private List<ModuleGroup> mSubModuleGroups;

    private List<CSSModule> mModules;
    /**
     * Stays null until set, because no default map is created.
     */
    private Map<String, List<String>> mExcludedModuleSteps;
    private String mLicenseArea;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public List<CSSModule> getModules() {
        return mModules;
    }

    public void setModules(List<CSSModule> pModules) {
        mModules = pModules;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public ModuleGroup getParent() {
        return mParent;
    }

    public void setParent(ModuleGroup pParent) {
        mParent = pParent;
    }

    public List<ModuleGroup> getSubModuleGroups() {
        return mSubModuleGroups;
    }

    /**
     * Returns the first child whose code equals pSubModuleCode, or null if none match. For
     * children coded A, B, B, a lookup of "B" returns the first B. The child list and every child
     * code must be non-null, or the stream throws NullPointerException. A null argument matches
     * nothing and returns null.
     */
    @Nullable
    public ModuleGroup getSubModuleGroup(String pSubModuleCode) {
        return getSubModuleGroups().stream().filter(smg -> smg.getCode().equals(pSubModuleCode)).findFirst().orElse(null);
    }

    public void setSubModuleGroups(List<ModuleGroup> pSubModuleGroups) {
        mSubModuleGroups = pSubModuleGroups;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    public String getLicenseArea() {
        return mLicenseArea;
    }

    public void setLicenseArea(String pLicenseArea) {
        mLicenseArea = pLicenseArea;
    }

    public Map<String, List<String>> getExcludedModuleSteps() {
        return mExcludedModuleSteps;
    }

    public void setExcludedModuleSteps(Map<String, List<String>> pExcludedModuleSteps) {
        mExcludedModuleSteps = pExcludedModuleSteps;
    }

    /**
     * Prints only the parent's code. Printing the parent itself would print its child list, which
     * holds this group, and the calls would recurse without end.
     */
    @Override
    public String toString() {
        return "ModuleGroup{" +
                "mCode=" + mCode +
                ", mName=" + mName +
                ", mParentCode=" + (mParent != null ? mParent.getCode() : null) +
                ", mLicenseArea=" + mLicenseArea +
                ", mSubModuleGroups=" + mSubModuleGroups +
                ", mModules=" + mModules +
                '}';
    }
}
