/*
 * Represents one step of a plan: module and step codes, owning plan id, sequence number, field
 * filters, per-record metadata keyed by string, who last loaded it and when, and creation, update
 * and version audit fields. getCreatedByUser and getUpdatedByUser resolve user names through the
 * request's usersByName DataLoader, so lookups for many steps in one query are batched.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphInputFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.ScalarEnum;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

public class PlanStepDataObject extends FlexDataObject {

	private static final long serialVersionUID = -1676646300713876435L;

	private Long mPlanStepId;
	/**
	 * Together with mLastLoadedOn, records the last load of this step. Both are null until set.
	 */
	private String mLastLoadedBy;
	private Timestamp mLastLoadedOn;
	private String mModuleCode;
	private Long mPlanId;
	private String mStepCode;
	private Integer mSequenceNum;
	/**
	 * The accessors store and return this list reference without copying it.
	 */
	private List<StepFieldFilterValue> mFilters;
	/**
	 * Each value carries the marked-for-deletion flag of one record, looked up by its string key.
	 */
	private Map<String, PlanStepRecordData> mRecordData;
	private Timestamp mCreatedOn;
	private String mCreatedBy;
	private Timestamp mUpdatedOn;
	private String mUpdatedBy;
	private Integer mVersionNumber;

	public Long getPlanStepId() {
		return mPlanStepId;
	}

	public void setPlanStepId(Long pPlanStepId) {
		mPlanStepId = pPlanStepId;
	}

	/**
	 * Nullable in the query schema, so a step with no recorded loader can still be returned.
	 */
	@GraphQueryFieldMeta(nullable = true)
	public String getLastLoadedBy() {
		return mLastLoadedBy;
	}

	public void setLastLoadedBy(String pLastLoadedBy) {
		mLastLoadedBy = pLastLoadedBy;
	}

	/**
	 * Nullable in the query schema, like getLastLoadedBy.
	 */
	@GraphQueryFieldMeta(nullable = true)
	public Timestamp getLastLoadedOn() {
		return mLastLoadedOn;
	}

	public void setLastLoadedOn(Timestamp pLastLoadedOn) {
		mLastLoadedOn = pLastLoadedOn;
	}

	public String getModuleCode() {
		return mModuleCode;
	}

	public void setModuleCode(String pModuleCode) {
		mModuleCode = pModuleCode;
	}

	public Long getPlanId() {
		return mPlanId;
	}

	public void setPlanId(Long pPlanId) {
		mPlanId = pPlanId;
	}

	public String getStepCode() {
		return mStepCode;
	}

	public void setStepCode(String pStepCode) {
		mStepCode = pStepCode;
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
	 * loader dispatches.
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
	 * Same loader as getCreatedByUser, keyed by the updater name. Both share the loader's cache
	 * within one request.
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

	public Integer getSequenceNum() {
		return mSequenceNum;
	}

	public void setSequenceNum(Integer pSequenceNum) {
		mSequenceNum = pSequenceNum;
	}

	public List<StepFieldFilterValue> getFilters() {
		return mFilters;
	}

	public void setFilters(List<StepFieldFilterValue> pFilters) {
		this.mFilters = pFilters;
	}

	public Map<String, PlanStepRecordData> getRecordData() {
		return mRecordData;
	}

	/**
	 * Input arrives as a JSON map scalar, so record keys are not fixed by the schema.
	 */
	@GraphInputFieldMeta(scalarType = ScalarEnum.JSON_MAP)
	public void setRecordData(Map<String, PlanStepRecordData> pRecordData) {
		mRecordData = pRecordData;
	}
}
