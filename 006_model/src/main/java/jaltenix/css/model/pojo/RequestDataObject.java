/*
 * Represents one submitted request and resolves everything linked to it for GraphQL queries.
 * Scalar fields hold identity, status, timing and audit data; the methods taking a
 * DataFetchingEnvironment each pick a named DataLoader and queue a key, returning a future so
 * related records from many requests can be batched. Most related data is keyed by the request id;
 * the process definition, plan and plan migration are keyed by their own ids, and plan migration
 * steps by the plan migration id. The run type also steers which loaders are used.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.enums.CSSRequestStatusEnum;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import org.dataloader.DataLoader;

public class RequestDataObject extends FlexDataObject
{
    private static final long           serialVersionUID = 8401256872918539715L;
    /**
     * Key for the steps, entities, options, data sources, executions and outputs loaders below, so
     * it must be set before any of those fields are resolved.
     */
    private Long                        mRequestId;
    @Nullable
    private String 						mName;
    private CSSApplicationTypeEnum      mApplicationType;
    /**
     * Start and end times are flagged nullable for queries, while requested-on has no such flag.
     */
    private Timestamp                   mEndTime;
    /**
     * The requester is held as a numeric user id, while created-by and updated-by below are user
     * name strings resolved through usersByName.
     */
    private Long                        mRequestedByUserId;
    private Timestamp                   mRequestedOn;
    /**
     * Status is a CSSRequestStatusEnum value kept exactly as set; this class applies no
     * transitions.
     */
    private CSSRequestStatusEnum        mRequestStatus;
    private CSSRunTypeEnum              mRunType;
    private Long                        mProcessDefinitionId;
    private Long                        mPlanId;
    private Long                        mPlanMigrationId;
    private Timestamp                   mStartTime;
    private Timestamp                   mCreatedOn;
    private String                      mCreatedBy;
    private Timestamp                   mUpdatedOn;
    private String                      mUpdatedBy;
    private Integer                     mVersionNumber;

    public Long getRequestId()
    {
        return mRequestId;
    }

    public void setRequestId(Long pRequestId)
    {
        this.mRequestId = pRequestId;
    }

    @Nullable
    public String getName()
    {
        return mName;
    }

    public void setName(@Nullable String pName)
    {
        this.mName = pName;
    }

    public CSSApplicationTypeEnum getApplicationType()
    {
        return mApplicationType;
    }

    public void setApplicationType(CSSApplicationTypeEnum pApplicationType)
    {
        this.mApplicationType = pApplicationType;
    }

    @GraphQueryFieldMeta(nullable = true)
    public Timestamp getEndTime()
    {
        return mEndTime;
    }

    public void setEndTime(Timestamp pEndTime)
    {
        this.mEndTime = pEndTime;
    }

    public Long getRequestedByUserId()
    {
        return mRequestedByUserId;
    }

    public void setRequestedByUserId(Long pRequestedByUserId)
    {
        this.mRequestedByUserId = pRequestedByUserId;
    }

    public Timestamp getRequestedOn()
    {
        return mRequestedOn;
    }

    public void setRequestedOn(Timestamp pRequestedOn)
    {
        this.mRequestedOn = pRequestedOn;
    }

    public CSSRequestStatusEnum getRequestStatus()
    {
        return mRequestStatus;
    }

    public void setRequestStatus(CSSRequestStatusEnum pRequestStatus)
    {
        this.mRequestStatus = pRequestStatus;
    }

    public CSSRunTypeEnum getRunType()
    {
        return mRunType;
    }

    public void setRunType(CSSRunTypeEnum pRunType)
    {
        this.mRunType = pRunType;
    }

    @GraphQueryFieldMeta(nullable = true)
    public Timestamp getStartTime()
    {
        return mStartTime;
    }

    public void setStartTime(Timestamp pStartTime)
    {
        this.mStartTime = pStartTime;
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
        // Resolves the creator through usersByName using the stored user name, passing the
        // environment as key context.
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
        // Same as the creator lookup but keyed by the updater's name.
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

    public CompletableFuture<RequestInputDataObject> getRequestSteps(DataFetchingEnvironment pEnvironment)
    {
        // Migration runs read steps from requestMigrationSteps and all other runs, including a
        // null run type, from requestSteps; calling equals on the constant keeps a null run type
        // from throwing. For example, run type MIGRATION with request id 7 loads key 7 from
        // requestMigrationSteps.
        String loaderKey = CSSRunTypeEnum.MIGRATION.equals(getRunType())
                ? "requestMigrationSteps"
                : "requestSteps";

        DataLoader<Long, RequestInputDataObject> loader = pEnvironment.getDataLoader(loaderKey);

        return loader.load(getRequestId(), pEnvironment);
    }

    public CompletableFuture<RequestInputDataObject> getRequestEntities(DataFetchingEnvironment pEnvironment)
    {
        // Entities, options and steps all come back as RequestInputDataObject, each from its own
        // loader keyed by request id.
        DataLoader<Long, RequestInputDataObject> loader = pEnvironment
                .getDataLoader("requestEntities");
        return loader.load(getRequestId(), pEnvironment);
    }

    public CompletableFuture<RequestInputDataObject> getRequestOptions(DataFetchingEnvironment pEnvironment)
    {
        DataLoader<Long, RequestInputDataObject> loader = pEnvironment
                .getDataLoader("requestRunOptions");
        return loader.load(getRequestId(), pEnvironment);
    }

    public CompletableFuture<List<RequestDataSourceDataObject>> getRequestSources(DataFetchingEnvironment pEnvironment)
    {
        // Returns the whole list of data sources for the request as one loaded value.
        DataLoader<Long, List<RequestDataSourceDataObject>> loader = pEnvironment
                .getDataLoader("requestDataSources");
        return loader.load(getRequestId(), pEnvironment);
    }

    @GraphQueryFieldMeta(nullable = true)
    @Nullable
    public Long getProcessDefinitionId()
    {
        return mProcessDefinitionId;
    }

    public void setProcessDefinitionId(Long pProcessDefinitionId)
    {
        this.mProcessDefinitionId = pProcessDefinitionId;
    }

    @GraphQueryFieldMeta(nullable = true)
    @Nullable
    public Long getPlanId()
    {
        return mPlanId;
    }

    public void setPlanId(Long pPlanId)
    {
        this.mPlanId = pPlanId;
    }

    @GraphQueryFieldMeta(nullable = true)
    public Long getPlanMigrationId()
    {
        return mPlanMigrationId;
    }

    public void setPlanMigrationId(Long pPlanMigrationId)
    {
        this.mPlanMigrationId = pPlanMigrationId;
    }

    public CompletableFuture<ProcessDefinitionDataObject> getProcessDefinition(DataFetchingEnvironment environment)
    {
        DataLoader<Long, ProcessDefinitionDataObject> loader = environment
                .getDataLoader("processDefinition");
        // Keyed by the definition's own id rather than the request id.
        return loader.load(getProcessDefinitionId(), environment);
    }

    public CompletableFuture<CssPlanDataObject> getPlan(DataFetchingEnvironment environment)
    {
        DataLoader<Long, CssPlanDataObject> loader = environment.getDataLoader("plan");
        // Keyed by planId, and getPlanMigration below by planMigrationId, both through the same
        // pattern.
        return loader.load(getPlanId(), environment);
    }

    public CompletableFuture<CssPlanMigrationDataObject> getPlanMigration(DataFetchingEnvironment environment)
    {
        DataLoader<Long, CssPlanMigrationDataObject> loader = environment.getDataLoader("planMigration");
        return loader.load(getPlanMigrationId(), environment);
    }

    public CompletableFuture<List<ExecutionDataObject>> getRequestExecutions(DataFetchingEnvironment environment)
    {
        // Returns every execution for this request as a single list value from requestExecutions.
        DataLoader<Long, List<ExecutionDataObject>> loader = environment.getDataLoader("requestExecutions");
        return loader.load(getRequestId(), environment);
    }

    /** returns the request outputs for this request */
    public CompletableFuture<List<RequestOutputDataObject>> getRequestOutputs(DataFetchingEnvironment pEnvironment)
    {
        // Keyed by the request id like the other per-request collections.
        DataLoader<Long, List<RequestOutputDataObject>> loader = pEnvironment.getDataLoader("requestOutputs");
        return loader.load(getRequestId(), pEnvironment);
    }

    /** returns the steps of the associated plan migration,
     *  or null if this is not a migration request */
    @GraphQueryFieldMeta(nullable = true)
    public CompletableFuture<List<PlanMigrationStepDataObject>> getPlanMigrationSteps(DataFetchingEnvironment pEnvironment)
    {
        // Any run type other than MIGRATION, null included, yields a null future instead of
        // touching a loader, which the nullable flag allows; for MIGRATION the key is the plan
        // migration id, not the request id.
        if (!CSSRunTypeEnum.MIGRATION.equals(getRunType()))
        {
            return null;
        }

        DataLoader<Long, List<PlanMigrationStepDataObject>> loader = pEnvironment.getDataLoader("planMigrationSteps");
        return loader.load(getPlanMigrationId(), pEnvironment);
    }

}
