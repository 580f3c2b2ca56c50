/*
 * Holds one process definition scope: the id of the process definition it belongs to, a code typed
 * as RequestInputEnum and a string of scope data, plus creation, update and version fields. Values
 * pass through the get/set pairs untouched, with no validation, parsing or defaults, so any field
 * can be null.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.model.enums.RequestInputEnum;

import java.sql.Timestamp;

/**
 * Data object of CSS.PROCESS_DEFINITION_SCOPE.
 */
public class ProcessDefinitionScopeDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mProcessDefinitionScopeId;
    /**
     * Typed as the enum rather than a string, so only RequestInputEnum constants or null can be
     * stored; the same enum types the code of RequestInputDataObject.
     */
    private RequestInputEnum mCode;
    private Long mProcessDefinitionId;
    /**
     * Stored as an opaque string; this class neither parses it nor checks its format or length.
     */
    private String mScopeData;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    private Integer mVersionNumber;

    public Long getProcessDefinitionScopeId()
    {
        return mProcessDefinitionScopeId;
    }

    public void setProcessDefinitionScopeId(Long pProcessDefinitionScopeId)
    {
        mProcessDefinitionScopeId = pProcessDefinitionScopeId;
    }

    public RequestInputEnum getCode()
    {
        return mCode;
    }

    public void setCode(RequestInputEnum pCode)
    {
        mCode = pCode;
    }

    public Long getProcessDefinitionId()
    {
        return mProcessDefinitionId;
    }

    public void setProcessDefinitionId(Long pProcessDefinitionId)
    {
        mProcessDefinitionId = pProcessDefinitionId;
    }

    public String getScopeData()
    {
        return mScopeData;
    }

    public void setScopeData(String pScopeData)
    {
        mScopeData = pScopeData;
    }

    public Timestamp getCreatedOn()
    {
        return mCreatedOn;
    }

    /**
     * Keeps the caller's Timestamp reference; since Timestamp is mutable, changing that object
     * later also changes this field.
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
