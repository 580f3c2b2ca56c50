/*
 * Input to the module step processor: process groups, data sources, a run type and entities keyed
 * by string. A parallel step limit and a record store factory are set through chaining
 * with-methods. The process group list is copied, while the data sources and the entity map are
 * kept as passed.
 */
package jaltenix.css.report.process.input;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStoreFactory;
import jaltenix.css.report.process.datafetching.datastore.DefaultDataRecordStoreFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleStepProcessorInput implements Serializable
{
	private static final long serialVersionUID = -4030752707733285594L;
	private final List<ProcessGroup> mProcessGroups;
	private final List<CSSDataSource> mDataSources;
	private final String mRunType;
	private Map<String, List<ModuleEntity>> mEntities;
	private int mMaxParallelSteps;
	private DataRecordStoreFactory mDataRecordStoreFactory;
	
	/**
	 * Defaults: an empty entity map, at most five parallel steps and a
	 * DefaultDataRecordStoreFactory.
	 */
	public ModuleStepProcessorInput(List<ProcessGroup> pProcessGroups,
			List<CSSDataSource> pDataSources,
			String pRunType)
	{
		this.mEntities = new HashMap<>();
		this.mMaxParallelSteps = 5;
		this.mDataRecordStoreFactory = new DefaultDataRecordStoreFactory();
		this.mProcessGroups = new ArrayList<>(pProcessGroups);
		this.mDataSources = pDataSources;
		this.mRunType = pRunType;
	}
	
	public ModuleStepProcessorInput(List<ProcessGroup> pProcessGroups,
			List<CSSDataSource> pDataSources,
			String pRunType,
			Map<String, List<ModuleEntity>> pEntities)
	{
		this(pProcessGroups, pDataSources, pRunType);
		// Replaces the default empty map with the caller's map, by reference.
		this.mEntities = pEntities;
	}

	public List<ProcessGroup> getProcessGroups()
	{
		return mProcessGroups;
	}

	public List<CSSDataSource> getDataSources()
	{
		return mDataSources;
	}

	public String getRunType()
	{
		return mRunType;
	}

	public Map<String, List<ModuleEntity>> getEntities()
	{
		return mEntities;
	}
	
	public int getMaxParallelSteps()
	{
		return this.mMaxParallelSteps;
	}
	
	/**
	 * Values below 1 are ignored and the current limit is kept. This is returned for chaining
	 * either way, so withMaxParallelSteps(0) on a new input keeps 5.
	 */
	public ModuleStepProcessorInput withMaxParallelSteps(int pMaxParallelSteps)
	{
		if (pMaxParallelSteps < 1)
		{
			return this;
		}
		
		this.mMaxParallelSteps = pMaxParallelSteps;
		return this;
	}
	
	/**
	 * A null factory is ignored, leaving the current one in place.
	 */
	public ModuleStepProcessorInput withRecordStoreFactory(DataRecordStoreFactory pFactory)
	{
		if (pFactory != null)
		{
			this.mDataRecordStoreFactory = pFactory;
		}
		
		return this;
	}
	
	public DataRecordStoreFactory getDataRecordStoreFactory()
	{
		return mDataRecordStoreFactory;
	}
	
	@Override
	public String toString()
	{
		return "ModuleStepProcessorInput{" +
				"mProcessGroups=" + mProcessGroups +
				", mDataSources=" + mDataSources +
				", mRunType=" + mRunType +
				", mEntities=" + mEntities +
				", mMaxParallelSteps=" + mMaxParallelSteps +
				", mDataRecordStoreFactory=" + mDataRecordStoreFactory +
				'}';
	}
}
