/*
 * Mutable holder of one stored licence-key row with audit columns. Every accessor stores or
 * returns its field unchecked, so nulls pass straight through.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

/**
 * Data object of CSS.CSS_LICENSE_INFO.
 */
public class LicenseInfoDataObject extends FlexDataObject
{
    /**
     * Pinned so that Java serialization does not derive an id from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until assigned; neither accessor generates it.
     */
    private Long mLicenseInfoId;
    /**
     * Held as the raw key string, and nothing here parses it into LicenseDetails.
     */
    private String mLicenseKey;
    /**
     * Returned by reference, so mutating the Timestamp alters this object.
     */
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    /**
     * Integer, not int, so an unset version reads as null rather than 0.
     */
    private Integer mVersionNumber;

    public Long getLicenseInfoId()
    {
        return mLicenseInfoId;
    }

    public void setLicenseInfoId(Long pLicenseInfoId)
    {
        mLicenseInfoId = pLicenseInfoId;
    }

    public String getLicenseKey()
    {
        return mLicenseKey;
    }

    public void setLicenseKey(String pLicenseKey)
    {
        mLicenseKey = pLicenseKey;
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
