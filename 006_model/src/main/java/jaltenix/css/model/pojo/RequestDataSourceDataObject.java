/*
 * Links one request to one data source, identified by a source id whose meaning depends on the
 * source type, with a sort number and creation audit fields. The environment and plan resolvers
 * share that id: only the one matching the source type loads anything, and the other returns null.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

public class RequestDataSourceDataObject extends FlexDataObject
{

	private static final long serialVersionUID = 6461036413341611791L;

	private Long 	mRequestDataSourceId;
	private Long 	mRequestId;
	private Long 	mSourceId;
	/**
	 * Sort number is held as given; nothing here orders a list by it.
	 */
	private Integer mSortNumber;
	private PluginDataSourceTypeEnum 	mSourceType;
	private Timestamp			mCreatedOn;
	private String				mCreatedBy;
	
	
	/**
	 * Sets only the source id and type; the request link, sort number, record id and audit fields
	 * stay null until set.
	 */
	public RequestDataSourceDataObject(Long pSourceId, PluginDataSourceTypeEnum pSourceType)
	{
		mSourceId = pSourceId;
		mSourceType = pSourceType;
	}
	
	public RequestDataSourceDataObject()
	{
	}

	public Long getRequestDataSourceId()
	{
		return mRequestDataSourceId;
	}

	public void setRequestDataSourceId(Long pRequestDataSourceId)
	{
		this.mRequestDataSourceId = pRequestDataSourceId;
	}

	public Long getRequestId()
	{
		return mRequestId;
	}

	public void setRequestId(Long pRequestId)
	{
		this.mRequestId = pRequestId;
	}

	public Long getSourceId()
	{
		return mSourceId;
	}

	public void setSourceId(Long pSourceId)
	{
		this.mSourceId = pSourceId;
	}

	public PluginDataSourceTypeEnum getSourceType()
	{
		return mSourceType;
	}

	public void setSourceType(PluginDataSourceTypeEnum pSourceType)
	{
		this.mSourceType = pSourceType;
	}

	public Integer getSortNumber() 
	{
		return mSortNumber;
	}

	public void setSortNumber(Integer pSortNumber) 
	{
		this.mSortNumber = pSortNumber;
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
		// Resolves the creator by user name through usersByName.
		DataLoader<String, FlxUserDataObject> loader = environment.getDataLoader("usersByName");
		return loader.load(getCreatedBy(), environment);
	}
	
	public CompletableFuture<EnvironmentDataObject> getEnvironment(DataFetchingEnvironment environment)
	{
		DataLoader<Long, EnvironmentDataObject> loader = environment.getDataLoader("environmentById");
		
		// Only an ENVIRONMENT source is looked up in environmentById; for example, a PLAN source
		// with id 42 returns null here while getPlan loads plan 42.
		if (getSourceType() == PluginDataSourceTypeEnum.ENVIRONMENT)
			return loader.load(getSourceId(), environment);
		
		return null;
	}
	
	public CompletableFuture<CssPlanDataObject> getPlan(DataFetchingEnvironment environment)
	{
		DataLoader<Long, CssPlanDataObject> loader = environment.getDataLoader("plan");
		// Mirror of getEnvironment: only a PLAN source queues its id with the plan loader; the
		// loader is fetched first but left unused otherwise.
		if (getSourceType() == PluginDataSourceTypeEnum.PLAN)
			return loader.load(getSourceId(), environment);
		
		return null;
	}
	

}
