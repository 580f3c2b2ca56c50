package jaltenix.core.security.api;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.jdbc.RealmsDBAccess;
import jaltenix.core.security.jdbc.entities.FlxRealmDBRow;
import jaltenix.core.security.pojo.FlxRealmDataObject;
import jaltenix.core.services.security.FlexAccessChecker;

import java.util.List;

/**
 * The authentication realms (local, LDAP, SSO), in realm index order.
 */
public class RealmsAPI extends FlexCoreSecurityServicesAPI {

	/**
	 * Every realm. No permission is needed: the security configuration reads them before anyone is
	 * logged in.
	 */
	public List<FlxRealmDataObject> getAllRealms() {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("getAllRealms")) {
			return new RealmsDBAccess(transaction).getAllRealms();
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * Creates the local (JDBC) realm if it is missing.
	 */
	public void ensureFlexLocalRealm() {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("ensureFlexLocalRealm")) {
			new RealmsDBAccess(transaction).ensureFlexLocalRealm();
			transaction.commit();
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	public List<FlxRealmDataObject> getRealmsIN(List<Long> pRealmIds) {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("getRealmsIN")) {
			return new RealmsDBAccess(transaction).getRealmsIN(pRealmIds);
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	public List<FlxRealmDataObject> getRealmsByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput) {
		FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM);
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("getRealmsByQueryAndOrderCriteria")) {
			return new RealmsDBAccess(transaction).getRealmsByQueryAndOrderCriteria(
					pQueryCriteria == null ? FlxRealmDBRow.getTableDef().createQueryCriteria() : pQueryCriteria,
					pOrderByCriteria == null ? FlxRealmDBRow.getTableDef().createOrderByCriteria() : pOrderByCriteria, pPageInput);
		} catch (Exception e) {
			throw handleException(e);
		}
	}
}
