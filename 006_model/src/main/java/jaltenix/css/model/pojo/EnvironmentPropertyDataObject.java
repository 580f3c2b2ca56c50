/*
 * Mutable holder of one environment property row: a code and a value tied to an environment id and
 * a credential id, plus audit columns. Accessors store and return fields unchecked.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

/**
 * Data object of CSS.ENVIRONMENT_PROPERTY.
 */
public class EnvironmentPropertyDataObject extends FlexDataObject
{
    /**
     * Pinned so that Java serialization does not derive its own id from the class shape, which
     * would change with any added field.
     */
    private static final long serialVersionUID = 1L;

    private Long mEnvironmentPropertyId;
    /**
     * Kept as a bare id rather than a loaded object, and null until set.
     */
    private Long mCredentialId;
    private Long mEnvironmentId;
    private String mPropertyCode;
    /**
     * A String, so any typed value has to be converted by the caller before it is stored here.
     */
    private String mPropertyValue;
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

    public Long getEnvironmentPropertyId()
    {
        return mEnvironmentPropertyId;
    }

    public void setEnvironmentPropertyId(Long pEnvironmentPropertyId)
    {
        mEnvironmentPropertyId = pEnvironmentPropertyId;
    }

    public Long getCredentialId()
    {
        return mCredentialId;
    }

    public void setCredentialId(Long pCredentialId)
    {
        mCredentialId = pCredentialId;
    }

    public Long getEnvironmentId()
    {
        return mEnvironmentId;
    }

    public void setEnvironmentId(Long pEnvironmentId)
    {
        mEnvironmentId = pEnvironmentId;
    }

    public String getPropertyCode()
    {
        return mPropertyCode;
    }

    public void setPropertyCode(String pPropertyCode)
    {
        mPropertyCode = pPropertyCode;
    }

    public String getPropertyValue()
    {
        return mPropertyValue;
    }

    public void setPropertyValue(String pPropertyValue)
    {
        mPropertyValue = pPropertyValue;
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
