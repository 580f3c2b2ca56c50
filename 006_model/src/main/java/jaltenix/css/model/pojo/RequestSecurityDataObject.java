/*
 * Holds one security entry of a request: an object id and an object type string tied to a request
 * id, with creation fields only. Unlike the other data objects here it has no update or version
 * fields, and its accessors store and return values unchanged.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

/**
 * Data object of CSS.REQUEST_SECURITY.
 */
public class RequestSecurityDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mRequestSecurityId;
    private Long mObjectId;
    /**
     * A free string, not an enum, so any text including null is accepted; nothing here checks it
     * against a set of known types.
     */
    private String mObjectType;
    private Long mRequestId;
    private Timestamp mCreatedOn;
    private String mCreatedBy;

    public Long getRequestSecurityId()
    {
        return mRequestSecurityId;
    }

    public void setRequestSecurityId(Long pRequestSecurityId)
    {
        mRequestSecurityId = pRequestSecurityId;
    }

    public Long getObjectId()
    {
        return mObjectId;
    }

    public void setObjectId(Long pObjectId)
    {
        mObjectId = pObjectId;
    }

    public String getObjectType()
    {
        return mObjectType;
    }

    public void setObjectType(String pObjectType)
    {
        mObjectType = pObjectType;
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
}
