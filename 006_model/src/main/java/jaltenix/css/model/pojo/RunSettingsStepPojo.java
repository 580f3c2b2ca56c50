/*
 * Bundles the settings for running one module step: the module and step codes, five on/off flags,
 * and two lists of field filter values, one standard and one user. All flags start false and both
 * lists start empty. Every accessor reads or replaces its field directly, with no checks and no
 * copying.
 */
package jaltenix.css.model.pojo;

import jaltenix.css.report.process.input.filter.StepFieldFilterValue;
import jaltenix.ff.common.core.pojos.BasePOJO;

import java.util.ArrayList;
import java.util.List;

public class RunSettingsStepPojo extends BasePOJO
{

    private static final long serialVersionUID = -7026700345854531243L;

    private String mBaseModuleCode;
    private String mModuleStepCode;
    /**
     * These are primitive booleans, so an unset flag reads false rather than null, unlike the
     * object-typed fields above.
     */
    private boolean mParentRecordOnly;
    private boolean mOverrideWidescreen;
    private boolean mOverrideShowInactive;
    private boolean mOverrideShowSeeded;
    private boolean mOverrideSingleRowFormat;

    /**
     * Both filter lists start as empty ArrayLists, so a fresh object can be read and appended to
     * without a null check; only a setter given null takes that away.
     */
    private List<StepFieldFilterValue> mStandardFilters = new ArrayList<StepFieldFilterValue>();
    private List<StepFieldFilterValue> mUserFilters = new ArrayList<StepFieldFilterValue>();

    public String getBaseModuleCode()
    {
        return mBaseModuleCode;
    }

    public void setBaseModuleCode(String pBaseModuleCode)
    {
        mBaseModuleCode = pBaseModuleCode;
    }

    public String getModuleStepCode()
    {
        return mModuleStepCode;
    }

    public void setModuleStepCode(String pModuleStepCode)
    {
        mModuleStepCode = pModuleStepCode;
    }

    public boolean isParentRecordOnly()
    {
        return mParentRecordOnly;
    }

    public void setParentRecordOnly(boolean pParentRecordOnly)
    {
        mParentRecordOnly = pParentRecordOnly;
    }

    public boolean isOverrideWidescreen()
    {
        return mOverrideWidescreen;
    }

    public void setOverrideWidescreen(boolean pOverrideWidescreen)
    {
        mOverrideWidescreen = pOverrideWidescreen;
    }

    public boolean isOverrideShowInactive()
    {
        return mOverrideShowInactive;
    }

    public void setOverrideShowInactive(boolean pOverrideShowInactive)
    {
        mOverrideShowInactive = pOverrideShowInactive;
    }

    public boolean isOverrideShowSeeded()
    {
        return mOverrideShowSeeded;
    }

    public void setOverrideShowSeeded(boolean pOverrideShowSeeded)
    {
        mOverrideShowSeeded = pOverrideShowSeeded;
    }

    public boolean isOverrideSingleRowFormat()
    {
        return mOverrideSingleRowFormat;
    }

    public void setOverrideSingleRowFormat(boolean pOverrideSingleRowFormat)
    {
        mOverrideSingleRowFormat = pOverrideSingleRowFormat;
    }

    /**
     * Returns the live list, not a copy, so adding to or clearing it changes this object's filters
     * directly.
     */
    public List<StepFieldFilterValue> getStandardFilters()
    {
        return mStandardFilters;
    }

    /**
     * Stores the reference as given. Later changes the caller makes to the passed list show up
     * here, and null is stored as is.
     */
    public void setStandardFilters(List<StepFieldFilterValue> pStandardFilters)
    {
        mStandardFilters = pStandardFilters;
    }

    public List<StepFieldFilterValue> getUserFilters()
    {
        return mUserFilters;
    }

    public void setUserFilters(List<StepFieldFilterValue> pUserFilters)
    {
        mUserFilters = pUserFilters;
    }
}
