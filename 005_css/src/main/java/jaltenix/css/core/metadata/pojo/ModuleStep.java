/*
 * Holds the metadata for one module step: code and names, menu path and no-menu flag, function
 * name, owning module code, entity type, base module, base top-level step, additional SQL and a
 * baseline identifier. The entity type and the base top-level step are each stored twice, as a
 * string and as an object. Every setter writes only its own field, so the two forms agree only if
 * callers set both. References are null and booleans false until set.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * Represents a module step object within the metadata.
 */
public class ModuleStep implements Serializable {

    /**
     * A fixed serialVersionUID, so Java serialization uses this value instead of computing one
     * from the class shape. Keep it while changes stay compatible with stored streams.
     */
    private static final long serialVersionUID = 2988687938767774472L;

    private String mCode;
    private String mName;
    private String mDescription;
    private String mShortName;
    private String mOverridePrompt;
    private String mMenuPath;
    /**
     * A primitive flag, so a step whose flags were never set reports false from isNoMenu() and
     * isCustom().
     */
    private boolean mNoMenu;
    private String mFunctionName;
    private String mAdditionalInformation;
    private boolean mCustom;
    private String mModuleCode;
    /**
     * Object form of mEntityType. setEntityType leaves this field untouched, and
     * setEntityTypeObject leaves the string untouched.
     */
    private EntityType mEntityTypeObject;
    private String mEntityType;
    private String mBaseModule;
    /**
     * Object form of mBaseTopLevelStep, set independently of the string.
     */
    private TopLevelBaseModuleStep mBaseTopLevelStepObject;
    private String mBaseTopLevelStep;
    /**
     * The setter stores the given object itself, not a copy, so later changes to that object show
     * through this step.
     */
    private AdditionalSql mAdditionalSql;
    private String mBaselineAdditionalIdentifier;

    public TopLevelBaseModuleStep getBaseTopLevelStepObject() {
        return mBaseTopLevelStepObject;
    }

    public String getAdditionalInformation() {
        return mAdditionalInformation;
    }

    public void setAdditionalInformation(String pAdditionalInformation) {
        mAdditionalInformation = pAdditionalInformation;
    }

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

    public String getFunctionName() {
        return mFunctionName;
    }

    public void setFunctionName(String pFunctionName) {
        mFunctionName = pFunctionName;
    }

    public String getMenuPath() {
        return mMenuPath;
    }

    public void setMenuPath(String pMenuPath) {
        mMenuPath = pMenuPath;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public EntityType getEntityTypeObject() {
        return mEntityTypeObject;
    }

    public void setEntityTypeObject(EntityType pEntityTypeObject) {
        mEntityTypeObject = pEntityTypeObject;
    }

    public String getShortName() {
        return mShortName;
    }

    public void setShortName(String pShortName) {
        mShortName = pShortName;
    }

    public void setBaseTopLevelStepObject(TopLevelBaseModuleStep pBaseTopLevelStepObject) {
        mBaseTopLevelStepObject = pBaseTopLevelStepObject;
    }

    public AdditionalSql getAdditionalSql() {
        return mAdditionalSql;
    }

    public void setAdditionalSql(AdditionalSql pAdditionalSql) {
        mAdditionalSql = pAdditionalSql;
    }

    public String getBaseTopLevelStep() {
        return mBaseTopLevelStep;
    }

    public void setBaseTopLevelStep(String pBaseTopLevelStep) {
        mBaseTopLevelStep = pBaseTopLevelStep;
    }

    public String getEntityType() {
        return mEntityType;
    }

    public void setEntityType(String pEntityType) {
        mEntityType = pEntityType;
    }

    public String getBaseModule() {
        return mBaseModule;
    }

    public void setBaseModule(String pBaseModule) {
        mBaseModule = pBaseModule;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    public String getOverridePrompt() {
        return mOverridePrompt;
    }

    public void setOverridePrompt(String pOverridePrompt) {
        mOverridePrompt = pOverridePrompt;
    }

    public String getModuleCode() {
        return mModuleCode;
    }

    public void setModuleCode(String pModuleCode) {
        mModuleCode = pModuleCode;
    }

    public String getBaselineAdditionalIdentifier() {
        return mBaselineAdditionalIdentifier;
    }

    public void setBaselineAdditionalIdentifier(String pBaselineAdditionalIdentifier) {
        mBaselineAdditionalIdentifier = pBaselineAdditionalIdentifier;
    }

    public boolean isNoMenu() {
        return mNoMenu;
    }

    public void setNoMenu(boolean pNoMenu) {
        mNoMenu = pNoMenu;
    }

    /**
     * Prints code, name, module code, base module, base top-level step, entity type and the custom
     * flag. It uses the string forms, not the object forms, so nested objects stay out of the
     * output.
     */
    @Override
    public String toString() {
        return "ModuleStep{" +
                "mCode=" + mCode +
                ", mName=" + mName +
                ", mModuleCode=" + mModuleCode +
                ", mBaseModule=" + mBaseModule +
                ", mBaseTopLevelStep=" + mBaseTopLevelStep +
                ", mEntityType=" + mEntityType +
                ", mCustom=" + mCustom +
                '}';
    }
}
