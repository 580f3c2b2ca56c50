/*
 * Mutable holder of one execution row: status enum, start and end times, error text, the plugin
 * version and request ids it refers to, and audit columns. Every accessor stores or returns its
 * field as is.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.model.enums.CSSExecutionStatusEnum;

import java.sql.Timestamp;

/**
 * Data object of CSS.EXECUTION.
 */
public class ExecutionDataObject extends FlexDataObject
{
    /**
     * Pinned so that Java serialization does not derive its own id from the class shape, which
     * would change with any added field.
     */
    private static final long serialVersionUID = 1L;

    private Long mExecutionId;
    /**
     * Timestamps are handed out by reference, so mutating a returned one alters this object.
     */
    private Timestamp mEndTime;
    /**
     * Free text, null until set.
     */
    private String mErrorMessage;
    /**
     * Null until set, so a switch over it on an unset object throws NullPointerException.
     */
    private CSSExecutionStatusEnum mExecutionStatus;
    /**
     * Bare ids only; this holder does not load the referenced plugin version or request.
     */
    private Long mPluginVersionId;
    private Long mRequestId;
    private Timestamp mStartTime;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    /**
     * Integer, not int, so an unset version reads as null rather than 0.
     */
    private Integer mVersionNumber;

    public Long getExecutionId()
    {
        return mExecutionId;
    }

    public void setExecutionId(Long pExecutionId)
    {
        mExecutionId = pExecutionId;
    }

    public Timestamp getEndTime()
    {
        return mEndTime;
    }

    public void setEndTime(Timestamp pEndTime)
    {
        mEndTime = pEndTime;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    public void setErrorMessage(String pErrorMessage)
    {
        mErrorMessage = pErrorMessage;
    }

    public CSSExecutionStatusEnum getExecutionStatus()
    {
        return mExecutionStatus;
    }

    public void setExecutionStatus(CSSExecutionStatusEnum pExecutionStatus)
    {
        mExecutionStatus = pExecutionStatus;
    }

    public Long getPluginVersionId()
    {
        return mPluginVersionId;
    }

    public void setPluginVersionId(Long pPluginVersionId)
    {
        mPluginVersionId = pPluginVersionId;
    }

    public Long getRequestId()
    {
        return mRequestId;
    }

    public void setRequestId(Long pRequestId)
    {
        mRequestId = pRequestId;
    }

    public Timestamp getStartTime()
    {
        return mStartTime;
    }

    public void setStartTime(Timestamp pStartTime)
    {
        mStartTime = pStartTime;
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
