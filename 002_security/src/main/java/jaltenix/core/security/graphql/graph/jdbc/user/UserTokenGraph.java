/*
 * Connects user tokens to the base GraphQL graph. Reads by query and by id both go through
 * UserTokenAPI.getUserTokens, and every JdbcMutations value is enabled, with create, update, patch
 * and delete delegating to the same API. Update and patch set the id argument on the input before
 * the call. Delete reads the token before removing it so that it can return it.
 */
package jaltenix.core.security.graphql.graph.jdbc.user;

import jaltenix.core.dataaccess.graphql.graph.jdbc.BaseJDBCGraph;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.api.UserTokenAPI;
import jaltenix.core.security.jdbc.entities.FlxUserTokenDBRow;
import jaltenix.core.security.jdbc.generated.entities.FlxUserTokenTableDef;
import jaltenix.core.security.pojo.FlxUserTokenDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The current user's API tokens. Creating one returns the token itself, that one time only.
 */
public class UserTokenGraph extends BaseJDBCGraph<FlxUserTokenDataObject, Long> {
	private static final UserTokenGraph singleton = new UserTokenGraph();

	public static UserTokenGraph singleton() {
		return singleton;
	}

	@Override
	public Class<FlxUserTokenDataObject> getPojoClass() {
		return FlxUserTokenDataObject.class;
	}

	@Override
	public String getGraphKey() {
		return "userToken";
	}

	@Override
	public FlexJDBCDef getJDBCDef() {
		return FlxUserTokenTableDef.singleton();
	}

	@Override
	protected PaginatedResponse<FlxUserTokenDataObject> get(FlexPageInput pPageData, FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy,
			DataFetchingEnvironment pDataFetchingEnvironment) {
		return new UserTokenAPI().getUserTokens(pQuery, pOrderBy, pPageData);
	}

	@Override
	protected List<FlxUserTokenDataObject> getIN(List<Long> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
		// By-key loading reuses the query method with an IN condition on the token id and no order
		// or page input, then keeps only the items.
		FlexDBQueryCriteria criteria = FlxUserTokenTableDef.singleton().createQueryCriteria();
		criteria.andIN(FlxUserTokenDBRow.USERTOKENID_INDEX, pKeys);
		return new UserTokenAPI().getUserTokens(criteria, null, null).getItems();
	}

	@Override
	protected List<JdbcMutations> generateMutations() {
		// Every JdbcMutations value, so create, update, patch and delete are all exposed.
		return Arrays.asList(JdbcMutations.values());
	}

	@Override
	protected FlxUserTokenDataObject create(FlxUserTokenDataObject pInput) {
		return new UserTokenAPI().createUserToken(pInput);
	}

	@Override
	protected FlxUserTokenDataObject update(Long pId, FlxUserTokenDataObject pInput) {
		// The id argument is written over any id in the input; update passes false and patch
		// passes true as the second argument of updateUserToken.
		pInput.setUserTokenId(pId);
		return new UserTokenAPI().updateUserToken(pInput, false);
	}

	@Override
	protected FlxUserTokenDataObject patch(Long pId, FlxUserTokenDataObject pInput) {
		pInput.setUserTokenId(pId);
		return new UserTokenAPI().updateUserToken(pInput, true);
	}

	@Override
	protected FlxUserTokenDataObject delete(Long pId) {
		// Read first, because after deleteUserToken the row is gone; an unknown id gives an empty
		// list and a null result, and the delete call still runs.
		List<FlxUserTokenDataObject> tokens = getIN(List.of(pId), null);
		new UserTokenAPI().deleteUserToken(pId);
		return tokens.isEmpty() ? null : tokens.get(0);
	}

	@Override
	public Long getPrimaryKey(FlxUserTokenDataObject pItem) {
		return pItem.getUserTokenId();
	}
}
