/*
 * Carries one process definition's stored attributes and exposes them as GraphQL fields, with the
 * methods that take a DataFetchingEnvironment fetching related data lazily. Those methods never
 * query anything themselves: each looks up a DataLoader by its registered name and queues a key,
 * so loads from many objects in one query can be batched, and the returned future completes when
 * the loader dispatches. Plain getters and setters just read and write fields with no validation.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.graphql.graph.dataloaders.ObjectPermissionDataLoader;
import jaltenix.css.model.security.CSSSecurityActionType;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

public class ProcessDefinitionDataObject extends FlexDataObject
{
    private static final long         serialVersionUID = -455018017654208363L;

    private Long                      mProcessDefinitionId;
    private CSSApplicationTypeEnum    mApplicationType;
    private CSSRunTypeEnum            mRunType;
    private String                    mDescription;
    /**
     * Exposed through getIsActive/setIsActive, so its bean property name is isActive, while the
     * deleted flag below is exposed as deleted through getDeleted/setDeleted; code that copies or
     * maps properties by name sees those names.
     */
    private Boolean                   mIsActive;
    private Boolean                   mIsDeleted;
    private String                    mName;
    private Long                      mOwnerId;
    private Timestamp                 mCreatedOn;
    private String                    mCreatedBy;
    private Timestamp                 mUpdatedOn;
    private String                    mUpdatedBy;
    private Integer                   mVersionNumber;
    private Boolean                   mSecurityOverridden;

    public Long getProcessDefinitionId()
    {
        return mProcessDefinitionId;
    }

    public void setProcessDefinitionId(Long pProcessDefinitionId)
    {
        this.mProcessDefinitionId = pProcessDefinitionId;
    }

    public CSSApplicationTypeEnum getApplicationType()
    {
        return mApplicationType;
    }

    public void setApplicationType(CSSApplicationTypeEnum pApplicationType)
    {
        this.mApplicationType = pApplicationType;
    }

    /**
     * Description may be absent, so this field is flagged nullable in the query metadata, as are
     * version number, run type and permissions below.
     */
    @GraphQueryFieldMeta(nullable = true)
    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String pDescription)
    {
        this.mDescription = pDescription;
    }

    public Boolean getIsActive()
    {
        return mIsActive;
    }

    public void setIsActive(Boolean pIsActive)
    {
        this.mIsActive = pIsActive;
    }

    public Boolean getDeleted()
    {
        return mIsDeleted;
    }

    public void setDeleted(Boolean pIsDeleted)
    {
        this.mIsDeleted = pIsDeleted;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        this.mName = pName;
    }

    public Long getOwnerId()
    {
        return mOwnerId;
    }

    public void setOwnerId(Long pOwnerId)
    {
        this.mOwnerId = pOwnerId;
    }

    public Timestamp getCreatedOn()
    {
        return mCreatedOn;
    }

    public void setCreatedOn(Timestamp pCreatedOn)
    {
        this.mCreatedOn = pCreatedOn;
    }

    public String getCreatedBy()
    {
        return mCreatedBy;
    }

    public void setCreatedBy(String pCreatedBy)
    {
        this.mCreatedBy = pCreatedBy;
    }

    public CompletableFuture<FlxUserDataObject> getCreatedByUser(DataFetchingEnvironment environment)
    {
        // Looks up the loader registered as usersByName and resolves the creator by the stored
        // user name string, not by an id; the environment is passed along as the key context for
        // the batch loader.
        DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
        return loader.load(getCreatedBy(), environment);
    }

    public Timestamp getUpdatedOn()
    {
        return mUpdatedOn;
    }

    public void setUpdatedOn(Timestamp pUpdatedOn)
    {
        this.mUpdatedOn = pUpdatedOn;
    }

    public String getUpdatedBy()
    {
        return mUpdatedBy;
    }

    public void setUpdatedBy(String pUpdatedBy)
    {
        this.mUpdatedBy = pUpdatedBy;
    }

    public CompletableFuture<FlxUserDataObject> getUpdatedByUser(DataFetchingEnvironment environment)
    {
        // Same lookup as getCreatedByUser, but keyed by the updater's name.
        DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
        return loader.load(getUpdatedBy(), environment);
    }

    @GraphQueryFieldMeta(nullable = true)
    public Integer getVersionNumber()
    {
        return mVersionNumber;
    }

    public void setVersionNumber(Integer pVersionNumber)
    {
        this.mVersionNumber = pVersionNumber;
    }

    @GraphQueryFieldMeta(nullable = true)
    public CSSRunTypeEnum getRunType()
    {
        return mRunType;
    }

    public void setRunType(CSSRunTypeEnum pRunType)
    {
        this.mRunType = pRunType;
    }

    public Boolean getSecurityOverridden()
    {
        return mSecurityOverridden;
    }

    public void setSecurityOverridden(Boolean pSecurityOverridden)
    {
        this.mSecurityOverridden = pSecurityOverridden;
    }

    @GraphQueryFieldMeta(nullable = true)
    public CompletableFuture<ObjectPermissionResponse> getPermissions(DataFetchingEnvironment environment)
    {
        // Builds the permission key from the PROCESS_DEFINITION object type and this definition's
        // id, then hands the queued load to ObjectPermissionDataLoader.ensureOwnerPermissions
        // together with the owner id and the READ and UPDATE actions; the result is that wrapped
        // future, not the raw loader future.
        DataLoader<ObjectTypeIdKey, ObjectPermissionResponse> loader = environment
                .getDataLoader("objectPermissions");
        return ObjectPermissionDataLoader.ensureOwnerPermissions(
                loader.load(new ObjectTypeIdKey(CSSSecurityObjectType.PROCESS_DEFINITION, getProcessDefinitionId())),
                getOwnerId(), List.of(CSSSecurityActionType.READ, CSSSecurityActionType.UPDATE));

    }

}
