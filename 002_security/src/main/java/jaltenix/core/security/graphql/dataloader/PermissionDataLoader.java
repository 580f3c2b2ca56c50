/*
 * Batch loader for permissions keyed by id. getIN fetches a list of ids with one
 * GroupAPI.getPermissionsIN call, and getPrimaryKey reads the permission id back from each item
 * returned.
 */
package jaltenix.core.security.graphql.dataloader;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.core.security.api.GroupAPI;
import jaltenix.core.security.pojo.FlxPermissionDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

/**
 * Loads permissions by id.
 */
public class PermissionDataLoader extends FlexGraphQLDataLoader<FlxPermissionDataObject, Long> {

	@Override
	public String getKey() {
		return "permissions";
	}

	@Override
	protected List<FlxPermissionDataObject> getIN(List<Long> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
		// One call covers all keys passed in.
		return new GroupAPI().getPermissionsIN(pKeys);
	}

	@Override
	public Long getPrimaryKey(FlxPermissionDataObject pItem) {
		return pItem.getPermissionId();
	}
}
