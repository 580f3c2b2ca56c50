/*
 * Batch loader for users keyed by user name. getIN fetches a list of names with one
 * UserAPI.getUsersINUsernames call, and getPrimaryKey reads the user name back from each user
 * returned.
 */
package jaltenix.core.security.graphql.dataloader;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.pojo.FlxUserDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

/**
 * Loads users by user name.
 */
public class UserNameDataLoader extends FlexGraphQLDataLoader<FlxUserDataObject, String> {

	@Override
	public String getKey() {
		return "usersByName";
	}

	@Override
	protected List<FlxUserDataObject> getIN(List<String> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
		// One call covers all the names.
		return new UserAPI().getUsersINUsernames(pKeys);
	}

	@Override
	public String getPrimaryKey(FlxUserDataObject pItem) {
		return pItem.getUserName();
	}
}
