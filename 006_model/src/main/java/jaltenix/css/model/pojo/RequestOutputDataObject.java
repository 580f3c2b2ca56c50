/*
 * Holds one output record of a request (its id, code, output text, owning request id and creation
 * stamp) through plain getters and setters. It also lets GraphQL resolve the creator as a user
 * object. That lookup runs asynchronously through a data loader keyed by the stored creator name,
 * not by a direct query.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

public class RequestOutputDataObject extends FlexDataObject
{
    private Long mRequestOutputId;

    private String mCode;

    private String mOutputData;

    private Long mRequestId;

    private Timestamp mCreatedOn;

    private String mCreatedBy;

    public Long getRequestOutputId()
    {
        return mRequestOutputId;
    }

    public void setRequestOutputId(Long pRequestOutputId)
    {
        mRequestOutputId = pRequestOutputId;
    }

    public String getCode()
    {
        return mCode;
    }

    public void setCode(String pCode)
    {
        mCode = pCode;
    }

    public String getOutputData()
    {
        return mOutputData;
    }

    public void setOutputData(String pOutputData)
    {
        mOutputData = pOutputData;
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

    /**
     * Resolves the creator lazily for GraphQL; the environment must have a loader registered under
     * "usersByName".
     */
    public CompletableFuture<FlxUserDataObject> getCreatedByUser(DataFetchingEnvironment environment)
    {
        DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
        // The environment goes in as the key context, so the loader's batch function can read it.
        // Loads for many records in one query are queued and sent together when the loader
        // dispatches.
        return loader.load(getCreatedBy(), environment);
    }
}
