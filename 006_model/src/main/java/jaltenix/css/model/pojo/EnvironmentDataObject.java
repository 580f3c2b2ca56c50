/*
 * Mutable holder of one environment row, audit columns included. Every getter returns its field as
 * stored and every setter assigns without checks, so unset fields read as null.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;

import java.sql.Timestamp;

/**
 * Data object of CSS.ENVIRONMENT.
 */
public class EnvironmentDataObject extends FlexDataObject
{
    /**
     * Pinned so that Java serialization does not derive its own id from the class shape, which
     * would change with any added field.
     */
    private static final long serialVersionUID = 1L;

    private Long mEnvironmentId;
    /**
     * Held as the enum, whereas PluginDataObject keeps its application type as a string.
     */
    private CSSApplicationTypeEnum mApplicationType;
    private String mDescription;
    /**
     * A boxed Boolean, so an unset flag reads as null, and unboxing it into a boolean then throws
     * NullPointerException.
     */
    private Boolean mIsActive;
    private String mName;
    /**
     * Also a nullable Boolean, with the same unboxing rule as mIsActive.
     */
    private Boolean mSecurityOverridden;
    /**
     * Timestamps are returned by reference, so a caller that mutates one alters this object.
     */
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    /**
     * Integer, not int, so an unset version reads as null rather than 0.
     */
    private Integer mVersionNumber;

    public Long getEnvironmentId()
    {
        return mEnvironmentId;
    }

    public void setEnvironmentId(Long pEnvironmentId)
    {
        mEnvironmentId = pEnvironmentId;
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

    public Boolean getSecurityOverridden()
    {
        return mSecurityOverridden;
    }

    public void setSecurityOverridden(Boolean pSecurityOverridden)
    {
        mSecurityOverridden = pSecurityOverridden;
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
