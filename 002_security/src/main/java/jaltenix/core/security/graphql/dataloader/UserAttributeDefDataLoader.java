/*
 * Batch loader for user attribute definitions keyed by id. getIN fetches a list of ids with one
 * UserAPI.getUsersAttributeDefsIN call, and getPrimaryKey reads each item's definition id back.
 */
package jaltenix.core.security.graphql.dataloader;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.pojo.FlxUserAttrDefDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

/**
 * Loads user attribute definitions by id.
 */
public class UserAttributeDefDataLoader extends FlexGraphQLDataLoader<FlxUserAttrDefDataObject, Long> {

	@Override
	public String getKey() {
		return "userAttributeDefs";
	}

	@Override
	protected List<FlxUserAttrDefDataObject> getIN(List<Long> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
		// All keys passed in go to one call.
		return new UserAPI().getUsersAttributeDefsIN(pKeys);
	}

	@Override
	public Long getPrimaryKey(FlxUserAttrDefDataObject pItem) {
		return pItem.getUserAttrDefId();
	}
}
