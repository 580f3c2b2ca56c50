/*
 * Graph over the user-group membership table. Both the paged query and the lookup by ids use
 * GroupAPI.getGroupMembersByQueryAndOrderCriteria. For ids, it builds a criteria on the membership
 * id, with no order or page, and keeps just the items.
 */
package jaltenix.core.security.graphql.graph.jdbc.group;

import jaltenix.core.dataaccess.graphql.graph.jdbc.BaseJDBCGraph;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.api.GroupAPI;
import jaltenix.core.security.jdbc.entities.FlxUserGroupDBRow;
import jaltenix.core.security.jdbc.generated.entities.FlxUserGroupTableDef;
import jaltenix.core.security.pojo.FlxUserGroupDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

/**
 * The memberships of users in groups; filter on GROUP_ID for a group's members.
 */
public class GroupMembersGraph extends BaseJDBCGraph<FlxUserGroupDataObject, Long> {
	private static final GroupMembersGraph singleton = new GroupMembersGraph();

	public static GroupMembersGraph singleton() {
		return singleton;
	}

	@Override
	public Class<FlxUserGroupDataObject> getPojoClass() {
		return FlxUserGroupDataObject.class;
	}

	@Override
	public String getGraphKey() {
		return "groupMember";
	}

	@Override
	public FlexJDBCDef getJDBCDef() {
		return FlxUserGroupTableDef.singleton();
	}

	@Override
	protected List<JdbcQueries> generateQueries() {
		// Generates only JdbcQueries.ALL instead of the inherited set of queries.
		return List.of(JdbcQueries.ALL);
	}

	@Override
	protected PaginatedResponse<FlxUserGroupDataObject> get(FlexPageInput pPageData, FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy,
			DataFetchingEnvironment pDataFetchingEnvironment) {
		return new GroupAPI().getGroupMembersByQueryAndOrderCriteria(pQuery, pOrderBy, pPageData);
	}

	@Override
	protected List<FlxUserGroupDataObject> getIN(List<Long> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
		// A fresh criteria holding only an IN condition on the membership id, so each key is
		// matched against USERGROUPID.
		FlexDBQueryCriteria criteria = FlxUserGroupTableDef.singleton().createQueryCriteria();
		criteria.andIN(FlxUserGroupDBRow.USERGROUPID_INDEX, pKeys);
		// Passes no order or page input and returns only the items of the paginated response.
		return new GroupAPI().getGroupMembersByQueryAndOrderCriteria(criteria, null, null).getItems();
	}

	@Override
	public Long getPrimaryKey(FlxUserGroupDataObject pItem) {
		// The key is the membership's own id, not a user or group id, which fits the IN filter
		// above.
		return pItem.getUserGroupId();
	}
}
