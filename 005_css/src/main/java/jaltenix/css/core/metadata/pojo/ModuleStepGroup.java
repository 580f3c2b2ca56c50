/*
 * Groups module steps under a code, name and description, links back to the owning CSSModule, and
 * keeps an entity type as both a string and an object. The parent link and each step's own module
 * code are separate values that this class never reconciles.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.List;

public class ModuleStepGroup implements Serializable {

    private String mCode;
    private String mName;
    private String mDescription;
    /**
     * Stores the given list itself, not a copy, so changes made through the caller's reference
     * show up here.
     */
    private List<ModuleStep> mGroupSteps;
    private CSSModule mParent;
    private EntityType mEntityTypeObject;
    private String mEntityType;

    public List<ModuleStep> getGroupSteps() {
        return mGroupSteps;
    }

    public void setGroupSteps(List<ModuleStep> pGroupSteps) {
        mGroupSteps = pGroupSteps;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public EntityType getEntityTypeObject() {
        return mEntityTypeObject;
    }

    public void setEntityTypeObject(EntityType pEntityTypeObject) {
        mEntityTypeObject = pEntityTypeObject;
    }

    public CSSModule getParent() {
        return mParent;
    }

    public void setParent(CSSModule pParent) {
        mParent = pParent;
    }

    public String getEntityType() {
        return mEntityType;
    }

    public void setEntityType(String pEntityType) {
        mEntityType = pEntityType;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    /**
     * Prints the parent module's code rather than the parent object, which keeps the parent's full
     * contents out of the output. Each step prints through ModuleStep.toString.
     */
    @Override
    public String toString() {
        return "ModuleStepGroup{" +
                "mCode=" + mCode +
                ", mName=" + mName +
                ", mEntityType=" + mEntityType +
                ", mParentModuleCode=" + (mParent != null ? mParent.getCode() : null) +
                ", mGroupSteps=" + mGroupSteps +
                '}';
    }
}
