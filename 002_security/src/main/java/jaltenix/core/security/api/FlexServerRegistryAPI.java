/*
 * Keeps one registry row per application owner and host name, and tells callers which base URL to
 * use for an owner. recordHeartBeat writes this server's row with its current base URL and time,
 * inserting or updating it. getBaseUrlForApplicationOwnerUncached reads the freshest row for an
 * owner, and getServerRegistryUncached reads every row. Each method opens its own transaction, and
 * only the heartbeat commits. Any failure goes through handleException, so unchecked exceptions
 * pass unchanged and checked ones are wrapped.
 */
package jaltenix.core.security.api;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.security.jdbc.entities.FlxServerRegistryDBRow;
import jaltenix.core.security.pojo.FlxServerRegistryDataObject;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The registry of the running application servers (FF.FLX_SERVER_REGISTRY), kept by their heart
 * beats, through which the applications find each other.
 */
public class FlexServerRegistryAPI extends FlexCoreSecurityServicesAPI {

	/**
	 * The base URL of the server of that application with the latest heart beat, or null.
	 */
	public String getBaseUrlForApplicationOwnerUncached(ApplicationOwnerEnum pApplicationOwner) {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("getBaseUrlForApplicationOwnerUncached")) {
			FlexDBQueryCriteria criteria = FlxServerRegistryDBRow.getTableDef().createQueryCriteria();
			criteria.andEqual(FlxServerRegistryDBRow.APPLICATIONOWNER_INDEX, pApplicationOwner.name());
			FlexDBOrderByCriteria orderBy = FlxServerRegistryDBRow.getTableDef().createOrderByCriteria();
			// Descending order puts the most recent heartbeat first, so when several hosts of one
			// owner are registered, selectOne returns that row. No commit is needed because
			// nothing is written.
			orderBy.descending(FlxServerRegistryDBRow.LASTHEARTBEATON_INDEX);
			FlxServerRegistryDBRow row = FlxServerRegistryDBRow.getTableDef().selectOne(transaction, criteria, orderBy);
			return row == null ? null : row.getBaseUrl();
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	public List<FlxServerRegistryDataObject> getServerRegistryUncached() {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("getServerRegistryUncached")) {
			List<FlxServerRegistryDataObject> result = new ArrayList<>();
			// A fresh criteria with no conditions selects every row, whatever its owner or
			// heartbeat age.
			for (FlxServerRegistryDBRow row : FlxServerRegistryDBRow.getTableDef().selectAll(transaction, FlxServerRegistryDBRow.getTableDef().createQueryCriteria())) {
				result.add(row.toDataObject());
			}
			return result;
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * Records that this server (host) of this application is alive at its base URL.
	 */
	public void recordHeartBeat(String pHostName) {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("recordHeartBeat")) {
			String owner = FlexSettingsProviderFactory.getInstance().getApplicationOwner().name();
			FlexDBQueryCriteria criteria = FlxServerRegistryDBRow.getTableDef().createQueryCriteria();
			criteria.andEqual(FlxServerRegistryDBRow.APPLICATIONOWNER_INDEX, owner);
			criteria.andEqual(FlxServerRegistryDBRow.HOSTNAME_INDEX, pHostName);
			// Owner plus host name identify the row, so repeated heartbeats of one host update one
			// row instead of adding more.
			FlxServerRegistryDBRow row = FlxServerRegistryDBRow.getTableDef().selectOne(transaction, criteria);
			if (row == null) {
				row = FlxServerRegistryDBRow.getTableDef().createNewRow(transaction);
				row.setApplicationOwner(owner);
				row.setHostName(pHostName);
			}
			String baseUrl = FlexSettingsProviderFactory.getInstance().getServerBaseURL();
			row.setBaseUrl((baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") + FlexSettingsProviderFactory.getInstance().getApplicationContextRoot());
			// The time comes from this server's clock, and getBaseUrlForApplicationOwnerUncached
			// orders by it.
			row.setLastHeartbeatOn(new Timestamp(System.currentTimeMillis()));
			// isNew separates a row just created above from one that was found, which chooses
			// between insert and update.
			if (row.isNew()) {
				row.insert(transaction);
			} else {
				row.update(transaction);
			}
			transaction.commit();
		} catch (Exception e) {
			throw handleException(e);
		}
	}
}
