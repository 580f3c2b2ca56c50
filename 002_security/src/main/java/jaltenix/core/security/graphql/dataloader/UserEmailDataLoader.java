/*
 * Batch loader for users keyed by email address. getIN fetches a list of addresses with one
 * UserAPI.getUsersINEmails call, and getPrimaryKey reads the email back from each user returned.
 */
package jaltenix.core.security.graphql.dataloader;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.pojo.FlxUserDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

/**
 * Loads users by email address.
 */
public class UserEmailDataLoader extends FlexGraphQLDataLoader<FlxUserDataObject, String> {

	@Override
	public String getKey() {
		return "usersByEmail";
	}

	@Override
	protected List<FlxUserDataObject> getIN(List<String> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
		// One call covers all the addresses.
		return new UserAPI().getUsersINEmails(pKeys);
	}

	@Override
	public String getPrimaryKey(FlxUserDataObject pItem) {
		return pItem.getEmail();
	}
}
