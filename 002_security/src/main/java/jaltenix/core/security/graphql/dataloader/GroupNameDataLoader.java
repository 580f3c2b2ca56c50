/*
 * Batch loader for groups keyed by group name. getIN fetches all the names of a batch with one
 * GroupAPI.getGroupsINNames call, and getPrimaryKey reads the name back from each group returned.
 */
package jaltenix.core.security.graphql.dataloader;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.core.security.api.GroupAPI;
import jaltenix.core.security.pojo.FlxGroupDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

/**
 * Loads groups of this application by group name.
 */
public class GroupNameDataLoader extends FlexGraphQLDataLoader<FlxGroupDataObject, String> {

	@Override
	public String getKey() {
		return "groupsByName";
	}

	@Override
	protected List<FlxGroupDataObject> getIN(List<String> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
		// All keys passed in go to one API call.
		return new GroupAPI().getGroupsINNames(pKeys);
	}

	@Override
	public String getPrimaryKey(FlxGroupDataObject pItem) {
		return pItem.getGroupName();
	}
}
