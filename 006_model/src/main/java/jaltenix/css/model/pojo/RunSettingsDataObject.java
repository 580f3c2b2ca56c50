/*
 * Holds one named set of run settings: an application type from CSSApplicationTypeEnum, a name, a
 * description, an owner id and the settings themselves as one string, with creation, update and
 * version fields. It is a plain holder whose get/set pairs pass references in and out with no
 * validation, so name or settings may be null or empty.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;

import java.sql.Timestamp;

/**
 * Data object of CSS.RUN_SETTINGS.
 */
public class RunSettingsDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mRunSettingsId;
    /**
     * Restricted to the constants of CSSApplicationTypeEnum or null; a value outside the enum
     * cannot be stored.
     */
    private CSSApplicationTypeEnum mApplicationType;
    private String mDescription;
    private String mName;
    /**
     * An id only; the owner is neither loaded nor checked here.
     */
    private Long mOwnerId;
    /**
     * The whole settings payload as one string; its format is not parsed or checked here, so any
     * text is kept as given.
     */
    private String mSettingsData;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    private Integer mVersionNumber;

    public Long getRunSettingsId()
    {
        return mRunSettingsId;
    }

    public void setRunSettingsId(Long pRunSettingsId)
    {
        mRunSettingsId = pRunSettingsId;
    }

    public CSSApplicationTypeEnum getApplicationType()
    {
        return mApplicationType;
    }

    public void setApplicationType(CSSApplicationTypeEnum pApplicationType)
    {
        mApplicationType = pApplicationType;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String pDescription)
    {
        mDescription = pDescription;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public Long getOwnerId()
    {
        return mOwnerId;
    }

    public void setOwnerId(Long pOwnerId)
    {
        mOwnerId = pOwnerId;
    }

    public String getSettingsData()
    {
        return mSettingsData;
    }

    /**
     * Stores the reference as given with no trimming, so an empty string stays distinct from null.
     */
    public void setSettingsData(String pSettingsData)
    {
        mSettingsData = pSettingsData;
    }

    public Timestamp getCreatedOn()
    {
        return mCreatedOn;
    }

    public void setCreatedOn(Timestamp pCreatedOn)
    {
        mCreatedOn = pCreatedOn;
    }

    public String getCreatedBy()
    {
        return mCreatedBy;
    }

    public void setCreatedBy(String pCreatedBy)
    {
        mCreatedBy = pCreatedBy;
    }

    public Timestamp getUpdatedOn()
    {
        return mUpdatedOn;
    }

    public void setUpdatedOn(Timestamp pUpdatedOn)
    {
        mUpdatedOn = pUpdatedOn;
    }

    public String getUpdatedBy()
    {
        return mUpdatedBy;
    }

    public void setUpdatedBy(String pUpdatedBy)
    {
        mUpdatedBy = pUpdatedBy;
    }

    public Integer getVersionNumber()
    {
        return mVersionNumber;
    }

    public void setVersionNumber(Integer pVersionNumber)
    {
        mVersionNumber = pVersionNumber;
    }
}
