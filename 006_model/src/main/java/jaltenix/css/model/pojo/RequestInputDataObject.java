/*
 * Holds one input of a request: the id of the request it belongs to, a RequestInputEnum code and
 * the input itself as a string, with creation, update and version fields. Each accessor reads or
 * writes one field directly, with no checks, so null values pass through.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.model.enums.RequestInputEnum;

import java.sql.Timestamp;

/**
 * Data object of CSS.REQUEST_INPUT.
 */
public class RequestInputDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mRequestInputId;
    /**
     * Shares RequestInputEnum with ProcessDefinitionScopeDataObject, so a request input and a
     * scope entry can be compared by the same code constant.
     */
    private RequestInputEnum mCode;
    /**
     * Opaque string; no parsing, trimming or size check happens here, so an empty string stays
     * distinct from null.
     */
    private String mInputData;
    /**
     * A plain id rather than a reference to a request object; nothing here checks that such a
     * request exists.
     */
    private Long mRequestId;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    private Integer mVersionNumber;

    public Long getRequestInputId()
    {
        return mRequestInputId;
    }

    public void setRequestInputId(Long pRequestInputId)
    {
        mRequestInputId = pRequestInputId;
    }

    public RequestInputEnum getCode()
    {
        return mCode;
    }

    public void setCode(RequestInputEnum pCode)
    {
        mCode = pCode;
    }

    public String getInputData()
    {
        return mInputData;
    }

    public void setInputData(String pInputData)
    {
        mInputData = pInputData;
    }

    public Long getRequestId()
    {
        return mRequestId;
    }

    public void setRequestId(Long pRequestId)
    {
        mRequestId = pRequestId;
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
