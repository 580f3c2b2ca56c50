/*
 * Holds one plan and exposes it to GraphQL. Plain getters return its own columns, while getters
 * that take a DataFetchingEnvironment resolve related data through DataLoaders looked up by name
 * on that environment. Those getters only queue a key and return a future, so loads for many plans
 * in one query can be batched. Steps, migrations, zip metadata and permissions are keyed by the
 * plan id, and the creator and updater users by their stored names.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphInputFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.ScalarEnum;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.graphql.graph.dataloaders.ObjectPermissionDataLoader;
import jaltenix.css.model.security.CSSSecurityActionType;
import jaltenix.css.model.security.CSSSecurityObjectType;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

public class CssPlanDataObject extends FlexDataObject
{
	private static final long serialVersionUID = 8663601088242515675L;

	/**
	 * Key for every related-data loader below, so it must be set before those fields are resolved.
	 */
	private Long mPlanId;
	private String mDescription;
	private String mName;
	private String mLanguage;
	private Long mEnvironmentId;
	private CSSApplicationTypeEnum mApplicationType;
	/**
	 * Passed to the permission check as the plan's owner.
	 */
	private Long mOwnerId;

	/**
	 * Lists of strings grouped by key, supplied on input as a JSON map.
	 */
	private Map<String, List<String>> mEntities;

	private Timestamp mCreatedOn;
	private String mCreatedBy;

	private Timestamp mUpdatedOn;
	private String mUpdatedBy;

	private Integer mVersionNumber;

	private Boolean mSecurityOverridden;

	public Long getPlanId()
	{
		return mPlanId;
	}

	public void setPlanId(Long pPlanId)
	{
		mPlanId = pPlanId;
	}

	/**
	 * Marked nullable, so the query schema allows this field to be absent.
	 */
	@GraphQueryFieldMeta(nullable = true)
	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String pDescription)
	{
		mDescription = pDescription;
	}

	@GraphQueryFieldMeta(nullable = true)
	public String getName()
	{
		return mName;
	}

	public void setName(String pName)
	{
		mName = pName;
	}

	public String getLanguage()
	{
		return mLanguage;
	}

	public void setLanguage(String pLanguage)
	{
		mLanguage = pLanguage;
	}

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

	public Long getOwnerId()
	{
		return mOwnerId;
	}

	public void setOwnerId(Long pOwnerId)
	{
		mOwnerId = pOwnerId;
	}

	public Map<String, List<String>> getEntities()
	{
		return mEntities;
	}

	@GraphInputFieldMeta(scalarType = ScalarEnum.JSON_MAP)
	public void setEntities(Map<String, List<String>> pEntities)
	{
		mEntities = pEntities;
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
	 * Looks the creator up by user name through the usersByName loader, passing the environment as
	 * key context; the future completes once the loader is dispatched.
	 */
	public CompletableFuture<FlxUserDataObject> getCreatedByUser(DataFetchingEnvironment environment)
	{
		DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
		return loader.load(getCreatedBy(), environment);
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

	/**
	 * Same lookup, for the user who last updated the plan.
	 */
	public CompletableFuture<FlxUserDataObject> getUpdatedByUser(DataFetchingEnvironment environment)
	{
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
		mVersionNumber = pVersionNumber;
	}

	public Boolean getSecurityOverridden()
	{
		return mSecurityOverridden;
	}

	public void setSecurityOverridden(Boolean pSecurityOverridden)
	{
		mSecurityOverridden = pSecurityOverridden;
	}

	public CompletableFuture<List<PlanStepDataObject>> getSteps(DataFetchingEnvironment pEnvironment)
	{
		DataLoader<Long, List<PlanStepDataObject>> loader = pEnvironment
				.getDataLoader("planSteps");
		// A null result becomes an empty list. Otherwise the steps are sorted by sequence number,
		// so loader order 3, 1, 2 is returned as 1, 2, 3. toList gives an unmodifiable list.
		return loader.load(getPlanId(), pEnvironment)
				.thenApply(steps -> {
					if (steps == null)
					{
						return List.of();
					}
					return steps.stream().sorted(Comparator.comparing(PlanStepDataObject::getSequenceNum)).toList();
				});
	}

	/**
	 * Migrations are returned in the order the loader yields them, without sorting.
	 */
	public CompletableFuture<List<CssPlanMigrationDataObject>> getMigrations(DataFetchingEnvironment pEnvironment)
	{
		DataLoader<Long, List<CssPlanMigrationDataObject>> loader = pEnvironment
				.getDataLoader("planMigrations");
		return loader.load(getPlanId(), pEnvironment);
	}

	@GraphQueryFieldMeta(nullable = true)
	public CompletableFuture<ObjectPermissionResponse> getPermissions(DataFetchingEnvironment environment)
	{
		DataLoader<ObjectTypeIdKey, ObjectPermissionResponse> loader = environment
				.getDataLoader("objectPermissions");
		// This load passes no key context. Its future, the owner id and the READ and UPDATE
		// actions go to ObjectPermissionDataLoader.ensureOwnerPermissions, and that result is what
		// the field returns.
		return ObjectPermissionDataLoader.ensureOwnerPermissions(loader.load(
				new ObjectTypeIdKey(CSSSecurityObjectType.PLAN, getPlanId())), getOwnerId(),
				List.of(CSSSecurityActionType.READ, CSSSecurityActionType.UPDATE));
	}

	public CompletableFuture<List<PlanZipEntryPojo>> getPlanZipMetadata(DataFetchingEnvironment pEnvironment)
	{
		// Zip metadata comes from the loader registered as PlanZipStepsData, keyed by plan id.
		DataLoader<Long, List<PlanZipEntryPojo>> loader = pEnvironment
				.getDataLoader("PlanZipStepsData");
		return loader.load(getPlanId(), pEnvironment);
	}
}
