package jaltenix.core.security.api;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.jdbc.RealmsDBAccess;
import jaltenix.core.security.jdbc.entities.FlxRealmDBRow;
import jaltenix.core.security.pojo.FlxRealmDataObject;
import jaltenix.core.security.pojo.FlxRealmGroupDataObject;
import jaltenix.core.security.pojo.LDAPRealmDataObject;
import jaltenix.core.security.pojo.SSORealmDataObject;
import jaltenix.core.security.pojo.StatusMessagePojo;
import jaltenix.core.services.security.FlexAccessChecker;

import java.util.Collection;
import java.util.List;

/**
 * The authentication realms (local, LDAP, SSO), in realm index order, and their administration:
 * changes need create/update access on REALM (delete access to delete) and take effect in the
 * security configuration after a restart.
 */
public class RealmsAPI extends FlexCoreSecurityServicesAPI {

	/**
	 * Every realm. No permission is needed: the security configuration reads them before anyone is
	 * logged in.
	 */
	public List<FlxRealmDataObject> getAllRealms() {
		// No access check here, unlike the other reads of this class.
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
		// No access check; the work is committed.
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("ensureFlexLocalRealm")) {
			new RealmsDBAccess(transaction).ensureFlexLocalRealm();
			transaction.commit();
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * No access check, unlike getRealmsByQueryAndOrderCriteria.
	 */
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
			// Null criteria become empty ones: no filter and the table's default order.
			return new RealmsDBAccess(transaction).getRealmsByQueryAndOrderCriteria(
					pQueryCriteria == null ? FlxRealmDBRow.getTableDef().createQueryCriteria() : pQueryCriteria,
					pOrderByCriteria == null ? FlxRealmDBRow.getTableDef().createOrderByCriteria() : pOrderByCriteria, pPageInput);
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * The realm with its groups and their mappings, or null.
	 */
	public FlxRealmDataObject getRealm(Long pRealmId) {
		FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM);
		// false: reads commit nothing and roll back on close.
		return inTransaction("getRealm", false, dbAccess -> dbAccess.getRealm(pRealmId));
	}

	public List<FlxRealmGroupDataObject> getSsoExternalGroup(SSORealmDataObject pRealm) {
		FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM);
		return inTransaction("getSsoExternalGroup", false, dbAccess -> dbAccess.getSsoExternalGroup(pRealm));
	}

	public FlxRealmDataObject createRealm(FlxRealmDataObject pRealm) {
		FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM);
		return inTransaction("createRealm", true, dbAccess -> dbAccess.createRealm(pRealm));
	}

	public FlxRealmDataObject updateRealm(FlxRealmDataObject pRealm) {
		FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM);
		return inTransaction("updateRealm", true, dbAccess -> dbAccess.updateRealm(pRealm));
	}

	public FlxRealmDataObject patchRealm(FlxRealmDataObject pRealm) {
		FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM);
		return inTransaction("patchRealm", true, dbAccess -> dbAccess.patchRealm(pRealm));
	}

	public void deleteRealm(Long pRealmId) {
		// Delete access is checked for this realm id, while create and update are checked for the
		// REALM type only.
		FlexAccessChecker.checkDeleteAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM, pRealmId);
		inTransaction("deleteRealm", true, dbAccess -> {
			dbAccess.deleteRealm(pRealmId);
			return null;
		});
	}

	/**
	 * Gives the realms the order of their indexes; every realm that may be ordered must be given.
	 */
	public void reorderRealms(List<FlxRealmDataObject> pRealms) {
		FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM);
		inTransaction("reorderRealms", true, dbAccess -> {
			dbAccess.reorderRealms(pRealms);
			return null;
		});
	}

	/**
	 * Makes the realm's groups the given names, keeping the mappings of the groups that stay.
	 */
	public void updateRealmGroups(Long pRealmId, Collection<String> pGroupNames) {
		FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM);
		inTransaction("updateRealmGroups", true, dbAccess -> {
			dbAccess.updateRealmGroups(pRealmId, pGroupNames);
			return null;
		});
	}

	public FlxRealmGroupDataObject createExternalGroup(FlxRealmGroupDataObject pGroup) {
		FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM);
		return inTransaction("createExternalGroup", true, dbAccess -> dbAccess.createExternalGroup(pGroup));
	}

	public FlxRealmGroupDataObject updateExternalGroup(FlxRealmGroupDataObject pGroup) {
		FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM);
		return inTransaction("updateExternalGroup", true, dbAccess -> dbAccess.updateExternalGroup(pGroup));
	}

	public void deleteExternalGroup(Long pRealmGroupId) {
		// The realm group id is checked under the REALM type, as realm groups have no type of
		// their own.
		FlexAccessChecker.checkDeleteAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM, pRealmGroupId);
		inTransaction("deleteExternalGroup", true, dbAccess -> {
			dbAccess.deleteExternalGroup(pRealmGroupId);
			return null;
		});
	}

	/**
	 * Reads the realm's groups from the directory and adds the new ones. A masked system password
	 * stands for the stored one.
	 */
	public List<FlxRealmGroupDataObject> refreshExternalGroups(LDAPRealmDataObject pRealm) {
		FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM);
		return inTransaction("refreshExternalGroups", true, dbAccess -> {
			// Must come before the refresh, which binds with pRealm's system password; the
			// resolved password is set on the caller's object.
			pRealm.setSystemPassword(dbAccess.getSystemPasswordValue(pRealm.getRealmId(), pRealm.getSystemPasswordInternal()));
			return dbAccess.refreshExternalGroups(pRealm);
		});
	}

	/**
	 * Binds with the system user and searches users; the message is null when both work. A masked
	 * system password stands for the stored one.
	 */
	public StatusMessagePojo testConnection(LDAPRealmDataObject pRealm) {
		FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM);
		// Not committed even though it needs create/update access: a test leaves the repository
		// unchanged.
		return inTransaction("testConnection", false, dbAccess -> {
			pRealm.setSystemPassword(dbAccess.getSystemPasswordValue(pRealm.getRealmId(), pRealm.getSystemPasswordInternal()));
			return dbAccess.testConnection(pRealm);
		});
	}

	public List<FlxRealmDataObject> enableSSORealm() {
		FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM);
		// The method reference fits RealmsWork: it takes the RealmsDBAccess and returns the
		// realms.
		return inTransaction("enableSSORealm", true, RealmsDBAccess::enableSSORealm);
	}

	public List<FlxRealmDataObject> disableSSORealm() {
		FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM);
		return inTransaction("disableSSORealm", true, RealmsDBAccess::disableSSORealm);
	}

	/**
	 * Used instead of Function so the work may throw checked exceptions; handleException wraps
	 * them.
	 */
	private interface RealmsWork<T> {
		T run(RealmsDBAccess pDBAccess) throws Exception;
	}

	/**
	 * Runs the work in a transaction, committed when pCommit.
	 */
	private <T> T inTransaction(String pMethodName, boolean pCommit, RealmsWork<T> pWork) {
		// Access is checked by the callers before this, outside the transaction. Without a commit,
		// or when the work throws, closing rolls back.
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(pMethodName)) {
			T result = pWork.run(new RealmsDBAccess(transaction));
			if (pCommit) {
				// Only after the work succeeded; a failing commit is handled like a failing work.
				transaction.commit();
			}
			return result;
		} catch (Exception e) {
			throw handleException(e);
		}
	}
}
