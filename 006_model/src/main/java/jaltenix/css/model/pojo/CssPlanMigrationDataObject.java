/*
 * Holds one migration defined under a plan and exposes it to GraphQL, with plain getters for its
 * columns and user and step getters that queue DataLoader lookups and return futures. The owning
 * plan is referenced through its plan id, while the migration's own steps are keyed by the
 * migration id. The error policy is stored and returned as given.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.css.plugin.input.MigrationStepErrorPolicy;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

public class CssPlanMigrationDataObject extends FlexDataObject
{
	private static final long serialVersionUID = -3407022477376663284L;

	/**
	 * Key used for the planMigrationSteps loader.
	 */
	private Long mPlanMigrationId;
	private String mDescription;
	private String mName;
	/**
	 * Id of the owning plan; no loader in this class uses it.
	 */
	private Long mPlanId;
	private MigrationStepErrorPolicy mErrorPolicy;

	private Timestamp mCreatedOn;
	private String mCreatedBy;

	private Timestamp mUpdatedOn;
	private String mUpdatedBy;

	private Integer mVersionNumber;

	public Long getPlanMigrationId()
	{
		return mPlanMigrationId;
	}

	public void setPlanMigrationId(Long pPlanMigrationId)
	{
		mPlanMigrationId = pPlanMigrationId;
	}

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

	public Long getPlanId()
	{
		return mPlanId;
	}

	public void setPlanId(Long pPlanId)
	{
		mPlanId = pPlanId;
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
	 * Resolves the creator by user name through usersByName, with the environment passed as key
	 * context.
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
	 * Same lookup, for the user who last updated the migration.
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

	/**
	 * Keyed by the migration id rather than the plan id. Steps are returned as the loader gives
	 * them, without the sorting or null-to-empty handling used for plan steps.
	 */
	public CompletableFuture<List<PlanMigrationStepDataObject>> getSteps(DataFetchingEnvironment pEnvironment)
	{
		DataLoader<Long, List<PlanMigrationStepDataObject>> loader = pEnvironment
				.getDataLoader("planMigrationSteps");
		return loader.load(getPlanMigrationId(), pEnvironment);
	}

	public MigrationStepErrorPolicy getErrorPolicy()
	{
		return mErrorPolicy;
	}

	public void setErrorPolicy(MigrationStepErrorPolicy pErrorPolicy)
	{
		mErrorPolicy = pErrorPolicy;
	}
}
