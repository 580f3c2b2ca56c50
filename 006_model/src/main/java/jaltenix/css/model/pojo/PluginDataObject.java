/*
 * Mutable holder of one plugin row: code, name, description, application type, active flag, the id
 * of its active version and audit columns. Accessors store and return fields unchecked.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

/**
 * Data object of CSS.PLUGIN.
 */
public class PluginDataObject extends FlexDataObject
{
    /**
     * Pinned so that Java serialization does not derive an id from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private Long mPluginId;
    /**
     * A bare version id, null until set. Nothing here checks that it points at a version of this
     * plugin.
     */
    private Long mActivePluginVersionId;
    /**
     * A string, not CSSApplicationTypeEnum. Turning it back into the enum goes through a lookup
     * such as the getInstance call in PluginZIP.install, which checks the result for null.
     */
    private String mApplicationType;
    private String mCode;
    private String mDescription;
    /**
     * A boxed Boolean, so unboxing an unset value throws NullPointerException.
     */
    private Boolean mIsActive;
    private String mName;
    /**
     * Timestamps are returned by reference, so mutating one alters this object.
     */
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    /**
     * Integer, not int, so an unset version reads as null rather than 0.
     */
    private Integer mVersionNumber;

    public Long getPluginId()
    {
        return mPluginId;
    }

    public void setPluginId(Long pPluginId)
    {
        mPluginId = pPluginId;
    }

    public Long getActivePluginVersionId()
    {
        return mActivePluginVersionId;
    }

    public void setActivePluginVersionId(Long pActivePluginVersionId)
    {
        mActivePluginVersionId = pActivePluginVersionId;
    }

    public String getApplicationType()
    {
        return mApplicationType;
    }

    public void setApplicationType(String pApplicationType)
    {
        mApplicationType = pApplicationType;
    }

    public String getCode()
    {
        return mCode;
    }

    public void setCode(String pCode)
    {
        mCode = pCode;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String pDescription)
    {
        mDescription = pDescription;
    }

    public Boolean getIsActive()
    {
        return mIsActive;
    }

    public void setIsActive(Boolean pIsActive)
    {
        mIsActive = pIsActive;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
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
