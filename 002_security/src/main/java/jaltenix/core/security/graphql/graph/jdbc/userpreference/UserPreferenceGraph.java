/*
 * Exposes the current user's preferences through the base graph. Every read uses
 * UserPreferenceAPI.getUserPreferences, and only create and update are offered, both handing the
 * input to saveUserPreference.
 */
package jaltenix.core.security.graphql.graph.jdbc.userpreference;

import jaltenix.core.dataaccess.graphql.graph.jdbc.BaseJDBCGraph;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.api.UserPreferenceAPI;
import jaltenix.core.security.jdbc.generated.entities.FlxUserPreferenceTableDef;
import jaltenix.core.security.pojo.FlxUserPreferenceDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The current user's preferences, all in one page. Creating or updating one stores the value
 * under its key and application.
 */
public class UserPreferenceGraph extends BaseJDBCGraph<FlxUserPreferenceDataObject, Long> {
	private static final UserPreferenceGraph singleton = new UserPreferenceGraph();

	public static UserPreferenceGraph singleton() {
		return singleton;
	}

	@Override
	public Class<FlxUserPreferenceDataObject> getPojoClass() {
		return FlxUserPreferenceDataObject.class;
	}

	@Override
	public String getGraphKey() {
		return "userPreference";
	}

	@Override
	public FlexJDBCDef getJDBCDef() {
		return FlxUserPreferenceTableDef.singleton();
	}

	@Override
	protected PaginatedResponse<FlxUserPreferenceDataObject> get(FlexPageInput pPageData, FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy,
			DataFetchingEnvironment pDataFetchingEnvironment) {
		// Page, query and order input are not used, so the whole preference list comes back as one
		// page.
		return new PaginatedResponse<>(new UserPreferenceAPI().getUserPreferences());
	}

	@Override
	protected List<FlxUserPreferenceDataObject> getIN(List<Long> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
		// Loads all of the user's preferences and keeps those whose id is among the keys; a key
		// with no match is left out, and the result follows the API's order rather than the order
		// of the keys.
		return new UserPreferenceAPI().getUserPreferences().stream().filter(p -> pKeys.contains(p.getUserPreferenceId())).toList();
	}

	@Override
	protected List<JdbcMutations> generateMutations() {
		// Only create and update; patch and delete are not offered for preferences.
		return Arrays.asList(JdbcMutations.CREATE, JdbcMutations.UPDATE);
	}

	@Override
	protected FlxUserPreferenceDataObject create(FlxUserPreferenceDataObject pInput) {
		return new UserPreferenceAPI().saveUserPreference(pInput);
	}

	@Override
	protected FlxUserPreferenceDataObject update(Long pId, FlxUserPreferenceDataObject pInput) {
		// The id argument is not passed on: the input goes to saveUserPreference exactly as in
		// create.
		return new UserPreferenceAPI().saveUserPreference(pInput);
	}

	@Override
	public Long getPrimaryKey(FlxUserPreferenceDataObject pItem) {
		return pItem.getUserPreferenceId();
	}
}
