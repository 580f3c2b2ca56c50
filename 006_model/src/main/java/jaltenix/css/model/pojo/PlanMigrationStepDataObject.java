/*
 * Represents one step of a plan migration: its migration and plan step ids, sequence number,
 * entity, per-record data keyed by string, and creation, update and version audit fields. Three
 * methods resolve related objects through the request's DataLoaders. The creator and updater names
 * go to usersByName, and the plan step id goes to planStepById. This lets lookups for many steps
 * in one GraphQL query be batched and cached.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphInputFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.ScalarEnum;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

public class PlanMigrationStepDataObject extends FlexDataObject {

	private static final long serialVersionUID = -8346628052529386296L;

	private Long mPlanMigrationStepId;
	/**
	 * Each value carries the exclusion flag of one record, looked up by its string key.
	 */
	private Map<String, PlanMigrationStepRecordData> mData;
	private Long mPlanMigrationId;
	/**
	 * Also the key that getPlanStep passes to the planStepById loader.
	 */
	private Long mPlanStepId;
	private Integer mSequenceNum;
	private String mEntity;
	private Timestamp mCreatedOn;
	private String mCreatedBy;
	private Timestamp mUpdatedOn;
	private String mUpdatedBy;
	private Integer mVersionNumber;

	public Long getPlanMigrationStepId() {
		return mPlanMigrationStepId;
	}

	public void setPlanMigrationStepId(Long pPlanMigrationStepId) {
		mPlanMigrationStepId = pPlanMigrationStepId;
	}

	/**
	 * Nullable in the query schema, so a step whose data map is null can still be returned.
	 */
	@GraphQueryFieldMeta(nullable = true)
	public Map<String, PlanMigrationStepRecordData> getData() {
		return mData;
	}

	/**
	 * Input arrives as a JSON map scalar rather than a typed input object, so the schema does not
	 * fix the keys.
	 */
	@GraphInputFieldMeta(scalarType = ScalarEnum.JSON_MAP)
	public void setData(Map<String, PlanMigrationStepRecordData> pData) {
		mData = pData;
	}

	public Long getPlanMigrationId() {
		return mPlanMigrationId;
	}

	public void setPlanMigrationId(Long pPlanMigrationId) {
		mPlanMigrationId = pPlanMigrationId;
	}

	public Long getPlanStepId() {
		return mPlanStepId;
	}

	public void setPlanStepId(Long pPlanStepId) {
		mPlanStepId = pPlanStepId;
	}

	public Integer getSequenceNum() {
		return mSequenceNum;
	}

	public void setSequenceNum(Integer pSequenceNum) {
		mSequenceNum = pSequenceNum;
	}

	public String getEntity() {
		return mEntity;
	}

	public void setEntity(String pEntity) {
		mEntity = pEntity;
	}

	public Timestamp getCreatedOn() {
		return mCreatedOn;
	}

	public void setCreatedOn(Timestamp pCreatedOn) {
		mCreatedOn = pCreatedOn;
	}

	public String getCreatedBy() {
		return mCreatedBy;
	}

	public void setCreatedBy(String pCreatedBy) {
		mCreatedBy = pCreatedBy;
	}

	/**
	 * Resolves the creator name through the usersByName loader. The future completes when the
	 * loader dispatches its batch.
	 */
	public CompletableFuture<FlxUserDataObject> getCreatedByUser(DataFetchingEnvironment environment) {
		DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
		return loader.load(getCreatedBy(), environment);
	}

	public Timestamp getUpdatedOn() {
		return mUpdatedOn;
	}

	public void setUpdatedOn(Timestamp pUpdatedOn) {
		mUpdatedOn = pUpdatedOn;
	}

	public String getUpdatedBy() {
		return mUpdatedBy;
	}

	public void setUpdatedBy(String pUpdatedBy) {
		mUpdatedBy = pUpdatedBy;
	}

	/**
	 * Same loader as getCreatedByUser, keyed by the updater name instead. Both lookups in one
	 * request share that loader's cache.
	 */
	public CompletableFuture<FlxUserDataObject> getUpdatedByUser(DataFetchingEnvironment environment) {
		DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
		return loader.load(getUpdatedBy(), environment);
	}

	/**
	 * Nullable in the query schema, so a step without a version number still resolves.
	 */
	@GraphQueryFieldMeta(nullable = true)
	public Integer getVersionNumber() {
		return mVersionNumber;
	}

	public void setVersionNumber(Integer pVersionNumber) {
		mVersionNumber = pVersionNumber;
	}

	/**
	 * Loads the full PlanStepDataObject for mPlanStepId through the planStepById loader, batched
	 * with other steps in the same request.
	 */
	public CompletableFuture<PlanStepDataObject> getPlanStep(DataFetchingEnvironment environment) {
		DataLoader<Long, PlanStepDataObject> loader = environment.getDataLoader("planStepById");
		return loader.load(getPlanStepId(), environment);
	}

}
