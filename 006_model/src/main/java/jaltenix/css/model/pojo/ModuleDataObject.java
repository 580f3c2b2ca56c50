/*
 * Mutable holder of one module row: code, name, licence area, owning plugin id and audit columns.
 * Accessors store and return fields unchecked.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

/**
 * Data object of CSS.MODULE.
 */
public class ModuleDataObject extends FlexDataObject
{
    /**
     * Pinned so that Java serialization does not derive an id from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private Long mModuleId;
    private String mCode;
    /**
     * A plain string. LicenseDetails keeps licence areas as string lists per application type, and
     * nothing in this class checks this value against them.
     */
    private String mLicenseArea;
    private String mName;
    /**
     * A bare plugin id, null until set; the plugin row is not loaded here.
     */
    private Long mPluginId;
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

    public Long getModuleId()
    {
        return mModuleId;
    }

    public void setModuleId(Long pModuleId)
    {
        mModuleId = pModuleId;
    }

    public String getCode()
    {
        return mCode;
    }

    public void setCode(String pCode)
    {
        mCode = pCode;
    }

    public String getLicenseArea()
    {
        return mLicenseArea;
    }

    public void setLicenseArea(String pLicenseArea)
    {
        mLicenseArea = pLicenseArea;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public Long getPluginId()
    {
        return mPluginId;
    }

    public void setPluginId(Long pPluginId)
    {
        mPluginId = pPluginId;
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
