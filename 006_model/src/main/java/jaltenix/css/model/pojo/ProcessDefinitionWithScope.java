/*
 * Extends a process definition with the inputs needed to run it: run options, plugin steps, module
 * entities grouped under string keys, and separate read and update permission configurations. It
 * can be built empty or from an existing ProcessDefinitionDataObject, whose properties are brought
 * in through CSSCommonUtils.copyProperties.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphInputFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.ScalarEnum;
import jaltenix.css.model.utils.CSSCommonUtils;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.process.input.ModuleEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ProcessDefinitionWithScope extends ProcessDefinitionDataObject
{
	
	private static final long   serialVersionUID  = -6733385565513260117L;
	/**
	 * All added fields start null rather than empty, so readers must handle a null map or list
	 * when a caller never set them.
	 */
	private Map<String, Serializable > mRunOptions = null;
	private List<PluginStepInput> mSteps          = null;
	private Map<String, List<ModuleEntity>> mEntities = null;
	
	private PermissionActionDataObject mReadPermissionConfig	  = null;
	private PermissionActionDataObject mUpdatePermissionConfig	  = null;
	
	public ProcessDefinitionWithScope()
	{
	}
	
	/** copy constructor */
	public ProcessDefinitionWithScope(ProcessDefinitionDataObject pDataObject)
	{
		// Delegates all copying to CSSCommonUtils.copyProperties with this object first and the
		// source second, so which properties carry over is decided there.
		CSSCommonUtils.copyProperties(this, pDataObject);
	}
	
	public Map<String, List<ModuleEntity>> getEntities()
	{
		return mEntities;
	}
	/**
	 * The entities input is read as a JSON map scalar rather than a typed input object, as is run
	 * options below.
	 */
	@GraphInputFieldMeta(scalarType = ScalarEnum.JSON_MAP)
	public void setEntities(Map<String, List<ModuleEntity>> pEntities)
	{
		this.mEntities = pEntities;
	}
	
	
	public Map<String, Serializable> getRunOptions()
	{
		return mRunOptions;
	}
	@GraphInputFieldMeta(scalarType = ScalarEnum.JSON_MAP)
	public void setRunOptions(Map<String, Serializable> pRunOptions)
	{
		this.mRunOptions = pRunOptions;
	}
	public List<PluginStepInput> getSteps()
	{
		return mSteps;
	}
	public void setSteps(List<PluginStepInput> pSteps)
	{
		this.mSteps = pSteps;
	}


	public PermissionActionDataObject getReadPermissionConfig()
	{
		return mReadPermissionConfig;
	}

	public void setReadPermissionConfig(PermissionActionDataObject pReadPermissionConfig)
	{
		this.mReadPermissionConfig = pReadPermissionConfig;
	}

	public PermissionActionDataObject getUpdatePermissionConfig()
	{
		return mUpdatePermissionConfig;
	}

	public void setUpdatePermissionConfig(PermissionActionDataObject pUpdatePermissionConfig)
	{
		this.mUpdatePermissionConfig = pUpdatePermissionConfig;
	}

}
