/*
 * Wraps a module step for use in a process group, with per-step filters keyed by string, a
 * parent-record-only flag and run option overrides. The owning group is linked afterwards through
 * setProcessGroup. That link is transient, so it is lost on serialization and must be set again,
 * as ModuleStepProcessorInputSanitizer does. Equality goes by step code and group name, hashing by
 * step code alone.
 */
package jaltenix.css.report.process.input;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.process.input.filter.StepFiltersInput;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ProcessGroupStep implements Serializable
{
	private static final long serialVersionUID = 8677529554107586476L;
	private final ModuleStep mModuleStep;
	
	private transient ProcessGroup mProcessGroup;
	private Map<String, StepFiltersInput> mStepFilters;
	private final Map<RunOptionEnum, Boolean> mRunOptionOverridesMap;
	private boolean mParentRecordOnly;
	
	/**
	 * Leaves the filters null until getStepFilters creates them, the parent-record-only flag false
	 * and the overrides empty.
	 */
	public ProcessGroupStep(ModuleStep pModuleStep)
	{
		this.mRunOptionOverridesMap = new HashMap<>();
		this.mModuleStep = pModuleStep;
	}
	
	public ProcessGroupStep(ModuleStep pModuleStep, Map<String, StepFiltersInput> pStepFilters, boolean pParentRecordOnly, Map<RunOptionEnum, Boolean> pRunOptionOverridesMap)
	{
		this.mRunOptionOverridesMap = new HashMap<>();
		this.mModuleStep = pModuleStep;
		this.mStepFilters = pStepFilters;
		this.mParentRecordOnly = pParentRecordOnly;
		
		// Copies the entries into this step's own map, so later changes to the caller's map do not
		// reach it.
		if (FlexCommonUtils.isNotEmpty(pRunOptionOverridesMap))
		{
			this.mRunOptionOverridesMap.putAll(pRunOptionOverridesMap);
		}
	}
	
	public ModuleStep getModuleStep()
	{
		return mModuleStep;
	}
	
	public ProcessGroup getProcessGroup()
	{
		return mProcessGroup;
	}
	
	public void setProcessGroup(ProcessGroup pProcessGroup)
	{
		this.mProcessGroup = pProcessGroup;
	}
	
	/**
	 * Creates an empty map on first use, including after setStepFilters(null). The returned map is
	 * the live one, so callers' additions stick.
	 */
	public Map<String, StepFiltersInput> getStepFilters()
	{
		if (mStepFilters == null)
		{
			mStepFilters = new HashMap<>();
		}
		
		return this.mStepFilters;
	}
	
	public void setStepFilters(Map<String, StepFiltersInput> pStepFilters)
	{
		this.mStepFilters = pStepFilters;
	}
	
	public boolean isParentRecordOnly()
	{
		return this.mParentRecordOnly;
	}
	
	public void setParentRecordOnly(boolean pParentRecordOnly)
	{
		this.mParentRecordOnly = pParentRecordOnly;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		
		if (obj instanceof ProcessGroupStep otherPgs)
		{
			// Two steps are equal when their group name and step code match. Both steps need their
			// process group set, or this throws NullPointerException. hashCode uses the step code
			// only, which equal steps share.
			return otherPgs.getProcessGroup().getName().equals(this.getProcessGroup().getName())
					&& otherPgs.getModuleStep().getCode().equals(this.getModuleStep().getCode());
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		// A step with no module step hashes to 0.
		return Objects.hashCode(this.mModuleStep != null ? this.mModuleStep.getCode() : null);
	}
	
	/**
	 * Read-only view over the step's own map; its contents do not change after construction.
	 */
	public Map<RunOptionEnum, Boolean> getRunOptionOverridesMap()
	{
		return Collections.unmodifiableMap(mRunOptionOverridesMap);
	}
	
	@Override
	public String toString()
	{
		return "ProcessGroupStep{" +
				"mModuleStepCode=" + (this.mModuleStep != null ? this.mModuleStep.getCode() : "null") +
				", mModuleStepName=" + (this.mModuleStep != null ? this.mModuleStep.getName() : "null") +
				", mParentRecordOnly=" + mParentRecordOnly +
				'}';
	}
}
