/*
 * Graph over the group table. The paged query and the lookup by ids both go through GroupAPI; the
 * base class supplies the rest of the schema from the table definition and getPrimaryKey.
 */
package jaltenix.core.security.graphql.graph.jdbc.group;

import jaltenix.core.dataaccess.graphql.graph.jdbc.BaseJDBCGraph;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.api.GroupAPI;
import jaltenix.core.security.jdbc.generated.entities.FlxGroupTableDef;
import jaltenix.core.security.pojo.FlxGroupDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

/**
 * The groups of this application.
 */
public class GroupGraph extends BaseJDBCGraph<FlxGroupDataObject, Long> {
	private static final GroupGraph singleton = new GroupGraph();

	public static GroupGraph singleton() {
		return singleton;
	}

	@Override
	public Class<FlxGroupDataObject> getPojoClass() {
		return FlxGroupDataObject.class;
	}

	@Override
	public String getGraphKey() {
		return "group";
	}

	@Override
	public FlexJDBCDef getJDBCDef() {
		return FlxGroupTableDef.singleton();
	}

	@Override
	protected PaginatedResponse<FlxGroupDataObject> get(FlexPageInput pPageData, FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy,
			DataFetchingEnvironment pDataFetchingEnvironment) {
		// The page, filter and order all go to GroupAPI in one call, which returns the paginated
		// response as it is.
		return new GroupAPI().getGroupsByQueryAndOrderCriteria(pQuery, pOrderBy, pPageData);
	}

	@Override
	protected List<FlxGroupDataObject> getIN(List<Long> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
		// Ids are fetched in one call to getGroupsIN. Each group is matched back by its group id
		// through getPrimaryKey.
		return new GroupAPI().getGroupsIN(pKeys);
	}

	@Override
	public Long getPrimaryKey(FlxGroupDataObject pItem) {
		// The key is the numeric group id, and the same id is used for the batched lookups.
		return pItem.getGroupId();
	}
}
