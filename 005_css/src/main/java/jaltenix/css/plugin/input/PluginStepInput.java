/*
 * Carries the settings for one step of a plugin run: which module and step to use, a
 * parent-record-only switch, four display overrides, and two lists of field filters. It is a
 * mutable serializable bean.
 */
package jaltenix.css.plugin.input;

import jaltenix.css.report.process.input.filter.StepFieldFilterValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every boolean defaults to false, and both filter lists start empty rather than null.
 */
public class PluginStepInput implements Serializable {

    /*
     * ============================================================================================================
     * STATIC VARS
     * ============================================================================================================
     */
    private static final long serialVersionUID = 265658149781333453L;

    /*
     * ============================================================================================================
     * CLASS VARS
     * ============================================================================================================
     */
    private String mModuleCode;
    /**
     * Left null by the no-argument constructor until set.
     */
    private String mModuleStepCode;
    private boolean mParentRecordOnly;

    /**
     * These four flags only hold values here; this class gives them no behaviour.
     */
    private boolean mOverrideWidescreen;
    private boolean mOverrideShowInactive;
    private boolean mOverrideShowSeeded;
    private boolean mOverrideSingleRowFormat;

    /**
     * The setters below replace these lists outright and accept null, so after a set, callers
     * cannot assume a non-null list.
     */
    private List<StepFieldFilterValue> mStandardFilters = new ArrayList<>();
    /**
     * Kept apart from the standard filters so the two sets can be read and replaced on their own.
     */
    private List<StepFieldFilterValue> mUserFilters = new ArrayList<>();

    /*
     * ============================================================================================================
     * CONSTRUCTOR(S)
     * ============================================================================================================
     */
    public PluginStepInput() { }

    /**
     * Sets only the two codes; every flag stays false and both filter lists stay empty.
     */
    public PluginStepInput(String pModuleCode, String pModuleStepCode) {
        this.mModuleCode = pModuleCode;
        this.mModuleStepCode = pModuleStepCode;
    }

    /*
     * ============================================================================================================
     * GETTER / SETTER
     * ============================================================================================================
     */
    public String getModuleCode() {
        return mModuleCode;
    }

    public void setModuleCode(String pModuleCode) {
        this.mModuleCode = pModuleCode;
    }

    public String getModuleStepCode() {
        return mModuleStepCode;
    }

    public void setModuleStepCode(String pModuleStepCode) {
        this.mModuleStepCode = pModuleStepCode;
    }

    public boolean isParentRecordOnly() {
        return mParentRecordOnly;
    }

    public void setParentRecordOnly(boolean pParentRecordOnly) {
        this.mParentRecordOnly = pParentRecordOnly;
    }

    public boolean isOverrideWidescreen() {
        return mOverrideWidescreen;
    }

    public void setOverrideWidescreen(boolean pOverrideWidescreen) {
        this.mOverrideWidescreen = pOverrideWidescreen;
    }

    public boolean isOverrideShowInactive() {
        return mOverrideShowInactive;
    }

    public void setOverrideShowInactive(boolean pOverrideShowInactive) {
        this.mOverrideShowInactive = pOverrideShowInactive;
    }

    public boolean isOverrideShowSeeded() {
        return mOverrideShowSeeded;
    }

    public void setOverrideShowSeeded(boolean pOverrideShowSeeded) {
        this.mOverrideShowSeeded = pOverrideShowSeeded;
    }

    public boolean isOverrideSingleRowFormat() {
        return mOverrideSingleRowFormat;
    }

    public void setOverrideSingleRowFormat(boolean pOverrideSingleRowFormat) {
        this.mOverrideSingleRowFormat = pOverrideSingleRowFormat;
    }

    /**
     * Returns the live list, so adding to it changes this step's filters.
     */
    public List<StepFieldFilterValue> getStandardFilters() {
        return mStandardFilters;
    }

    public List<StepFieldFilterValue> getUserFilters() {
        return mUserFilters;
    }

    public void setStandardFilters(List<StepFieldFilterValue> pStandardFilters) {
        this.mStandardFilters = pStandardFilters;
    }

    public void setUserFilters(List<StepFieldFilterValue> pUserFilters) {
        this.mUserFilters = pUserFilters;
    }
}
