/*
 * Carries the input for an ad hoc request: run options, plugin steps, module entities grouped by
 * string key, and a plan id, on top of the fields inherited from RequestCreatePojo.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphInputFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.ScalarEnum;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.process.input.ModuleEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AdhocRequestPojo extends RequestCreatePojo
{
	private Map<String, Serializable> mRunOptions;

	private List<PluginStepInput> mSteps;

	private Map<String, List<ModuleEntity>> mEntities;

	private Long mPlanId;

	public Map<String, Serializable> getRunOptions()
	{
		return mRunOptions;
	}

	/**
	 * Marked as a JSON map scalar, so GraphQL input takes the whole options map as a single JSON
	 * value.
	 */
	@GraphInputFieldMeta(scalarType = ScalarEnum.JSON_MAP)
	public void setRunOptions(Map<String, Serializable> pRunOptions)
	{
		mRunOptions = pRunOptions;
	}

	public List<PluginStepInput> getSteps()
	{
		return mSteps;
	}

	public void setSteps(List<PluginStepInput> pSteps)
	{
		mSteps = pSteps;
	}

	public Map<String, List<ModuleEntity>> getEntities()
	{
		return mEntities;
	}

	/**
	 * Same JSON map marking, so each key maps to a list of module entities given as JSON.
	 */
	@GraphInputFieldMeta(scalarType = ScalarEnum.JSON_MAP)
	public void setEntities(Map<String, List<ModuleEntity>> pEntities)
	{
		mEntities = pEntities;
	}

	public Long getPlanId()
	{
		return mPlanId;
	}

	public void setPlanId(Long pPlanId)
	{
		mPlanId = pPlanId;
	}

}
