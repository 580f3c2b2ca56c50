/*
 * Named group of process steps and the module entities they apply to; the two-argument form
 * assigns only the general process entity.
 */
package jaltenix.css.report.process.input;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProcessGroup implements Serializable
{
	private static final long serialVersionUID = 5132677390194221768L;
	/**
	 * Public, static and not final, so it is shared by every group built with the two-argument
	 * constructor and read by ModuleEntity.isDefaultEntity.
	 */
	public static ModuleEntity GENERAL_PROCESS_ENTITY = new ModuleEntity("-99", "General");
	
	private final String mName;
	private final List<ProcessGroupStep> mProcessGroupSteps;
	private final List<ModuleEntity> mEntities;
	
	public ProcessGroup(String pName, List<ProcessGroupStep> pSteps)
	{
		this.mName = pName;
		// Steps are copied into a new list. The entity list here comes from List.of and is
		// unmodifiable, while the three-argument constructor keeps the caller's list.
		this.mProcessGroupSteps = new ArrayList<>(pSteps);
		this.mEntities = List.of(GENERAL_PROCESS_ENTITY);
	}
	
	public ProcessGroup(String pName, List<ProcessGroupStep> pSteps, List<ModuleEntity> pEntities)
	{
		this.mName = pName;
		this.mProcessGroupSteps = new ArrayList<>(pSteps);
		this.mEntities = pEntities;
	}

	public List<ProcessGroupStep> getProcessGroupSteps()
	{
		return mProcessGroupSteps;
	}

	public String getName()
	{
		return mName;
	}

	public List<ModuleEntity> getEntities()
	{
		return mEntities;
	}
	
	@Override
	public String toString()
	{
		return "ProcessGroup{" +
				"mName=" + mName +
				", mProcessGroupSteps.size()=" + mProcessGroupSteps.size() +
				", mEntities=" + mEntities +
				'}';
	}
}
