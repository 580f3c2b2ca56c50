/*
 * Holds the columns of one plugin version as mutable fields behind get/set pairs, with no checks
 * or logic, so callers fill it field by field and read it back. Every field is a boxed or
 * reference type, so null stands for a value not set, and each getter returns exactly what its
 * setter last stored.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

/**
 * Data object of CSS.PLUGIN_VERSION.
 */
public class PluginVersionDataObject extends FlexDataObject
{
    /**
     * Fixed explicitly, so Java serialization does not derive an id from the field layout; adding
     * or removing fields leaves it unchanged.
     */
    private static final long serialVersionUID = 1L;

    private Long mPluginVersionId;
    private Long mPluginId;
    private String mPluginVersion;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    /**
     * Kept as a plain value; nothing in this class reads, increments or compares it.
     */
    private Integer mVersionNumber;

    public Long getPluginVersionId()
    {
        return mPluginVersionId;
    }

    public void setPluginVersionId(Long pPluginVersionId)
    {
        mPluginVersionId = pPluginVersionId;
    }

    public Long getPluginId()
    {
        return mPluginId;
    }

    public void setPluginId(Long pPluginId)
    {
        mPluginId = pPluginId;
    }

    public String getPluginVersion()
    {
        return mPluginVersion;
    }

    public void setPluginVersion(String pPluginVersion)
    {
        mPluginVersion = pPluginVersion;
    }

    public Timestamp getCreatedOn()
    {
        return mCreatedOn;
    }

    /**
     * Keeps the caller's Timestamp reference as given; Timestamp is mutable, so later changes to
     * that object show through this field.
     */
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
