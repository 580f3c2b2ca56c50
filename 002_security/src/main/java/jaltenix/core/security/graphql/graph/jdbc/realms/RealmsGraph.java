package jaltenix.core.security.graphql.graph.jdbc.realms;

import jaltenix.core.dataaccess.graphql.graph.jdbc.BaseJDBCGraph;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.api.RealmsAPI;
import jaltenix.core.security.jdbc.generated.entities.FlxRealmTableDef;
import jaltenix.core.security.pojo.FlxRealmDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

/**
 * The authentication realms. The graph is also the loader of realms by id under its graph key.
 */
public class RealmsGraph extends BaseJDBCGraph<FlxRealmDataObject, Long> {
	private static final RealmsGraph singleton = new RealmsGraph();

	public static RealmsGraph singleton() {
		return singleton;
	}

	@Override
	public Class<FlxRealmDataObject> getPojoClass() {
		return FlxRealmDataObject.class;
	}

	@Override
	public String getGraphKey() {
		return "realm";
	}

	@Override
	public FlexJDBCDef getJDBCDef() {
		return FlxRealmTableDef.singleton();
	}

	@Override
	protected PaginatedResponse<FlxRealmDataObject> get(FlexPageInput pPageData, FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy,
			DataFetchingEnvironment pDataFetchingEnvironment) {
		return new PaginatedResponse<>(new RealmsAPI().getRealmsByQueryAndOrderCriteria(pQuery, pOrderBy, pPageData));
	}

	@Override
	protected List<FlxRealmDataObject> getIN(List<Long> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
		return new RealmsAPI().getRealmsIN(pKeys);
	}

	@Override
	public Long getPrimaryKey(FlxRealmDataObject pItem) {
		return pItem.getRealmId();
	}
}
