/*
 * Graph over the two-factor device table that shows only the current user's devices, as returned
 * by TwoFactorAuthAPI.getUserDevices. Both the list query and the lookup by id start from that
 * full list, and the only mutation is delete.
 */
package jaltenix.core.security.graphql.graph.jdbc.authentication;

import jaltenix.core.dataaccess.graphql.graph.jdbc.BaseJDBCGraph;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.api.TwoFactorAuthAPI;
import jaltenix.core.security.jdbc.generated.entities.FlxTwoFactorAuthDeviceTableDef;
import jaltenix.core.security.pojo.FlxTwoFactorAuthDeviceDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.List;

/**
 * The devices the current user had remembered at a two-factor login, all in one page; deleting one
 * asks for a code again on that device.
 */
public class AuthDeviceGraph extends BaseJDBCGraph<FlxTwoFactorAuthDeviceDataObject, Long> {
	private static final AuthDeviceGraph singleton = new AuthDeviceGraph();

	public static AuthDeviceGraph singleton() {
		return singleton;
	}

	@Override
	public Class<FlxTwoFactorAuthDeviceDataObject> getPojoClass() {
		return FlxTwoFactorAuthDeviceDataObject.class;
	}

	@Override
	public String getGraphKey() {
		return "authDevice";
	}

	@Override
	public FlexJDBCDef getJDBCDef() {
		return FlxTwoFactorAuthDeviceTableDef.singleton();
	}

	@Override
	protected PaginatedResponse<FlxTwoFactorAuthDeviceDataObject> get(FlexPageInput pPageData, FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy,
			DataFetchingEnvironment pDataFetchingEnvironment) {
		// Ignores the page, query and order arguments. Every device from getUserDevices is wrapped
		// into a single page.
		return new PaginatedResponse<>(new TwoFactorAuthAPI().getUserDevices());
	}

	@Override
	protected List<FlxTwoFactorAuthDeviceDataObject> getIN(List<Long> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
		// Filters in memory over the current user's devices. An id that is not among them is
		// simply left out of the result.
		return new TwoFactorAuthAPI().getUserDevices().stream().filter(d -> pKeys.contains(d.getDeviceId())).toList();
	}

	@Override
	protected List<JdbcMutations> generateMutations() {
		// Delete is the only mutation generated.
		return List.of(JdbcMutations.DELETE);
	}

	@Override
	protected FlxTwoFactorAuthDeviceDataObject delete(Long pId) {
		// The device is read before it is deleted so it can be returned. Null is passed for the
		// environment because getIN here does not use it.
		List<FlxTwoFactorAuthDeviceDataObject> devices = getIN(List.of(pId), null);
		new TwoFactorAuthAPI().deleteUserDevice(pId);
		// An id not among the user's devices gives a null result, but deleteUserDevice has still
		// been called with that id.
		return devices.isEmpty() ? null : devices.get(0);
	}

	@Override
	public Long getPrimaryKey(FlxTwoFactorAuthDeviceDataObject pItem) {
		return pItem.getDeviceId();
	}
}
