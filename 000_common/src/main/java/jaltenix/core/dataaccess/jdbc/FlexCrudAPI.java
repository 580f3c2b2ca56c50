/*
 * Runs each CRUD call of a data access object inside a transaction from initiateTransaction, which
 * try-with-resources closes on every exit. Subclasses supply the transaction and the access object
 * bound to it. They may also override the empty access-check hooks and handleException. Each
 * method keeps one order: log entry, pre check, open transaction, access call, post check, commit
 * for writes, and log exit only on success. The read methods never call commit.
 */
package jaltenix.core.dataaccess.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;

/**
 * API over a {@link FlexCrudDBAccess}: each call runs in its own transaction, writes commit at the
 * end, and every failure leaves as an unchecked exception. The access-check hooks run before the
 * call (with the key or input) and after it, inside the transaction and before the commit (with the
 * data object read or written), so a failed check rolls the change back.
 */
public abstract class FlexCrudAPI<D extends FlexDataObject, R extends FlexDBRow<D, R>, K, A extends FlexCrudDBAccess<D, R, K>> {

    private static final String CLZ_NAM = FlexCrudAPI.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Called once per API call with the transaction just opened. The returned access object must
     * work through that transaction, or the commit will not cover its writes.
     */
    protected abstract A getDBAccess(FlexTransaction pTransaction);

    /**
     * Opens the transaction of an API call.
     */
    protected abstract FlexTransaction initiateTransaction(String pMethodName);

    /**
     * Returns the unchecked exception to throw for a failure.
     */
    protected RuntimeException handleException(Exception pException) {
        // The default delegates the conversion to FlexDataAccessUtils. Callers throw whatever this
        // returns, so an override must not return null.
        return FlexDataAccessUtils.toRuntimeException(pException);
    }

    /**
     * Takes no argument. The created object is seen only by the post hook, after the row is
     * written.
     */
    protected void doPreCreateAccessCheck() throws FlexSecurityViolationException {
    }

    protected void doPostCreateAccessCheck(D pDataObject) throws FlexSecurityViolationException {
    }

    protected void doPreReadAccessCheck(K pId) throws FlexSecurityViolationException {
    }

    protected void doPostReadAccessCheck(D pDataObject) throws FlexSecurityViolationException {
    }

    protected void doPreUpdateAccessCheck(D pDataObject) throws FlexSecurityViolationException {
    }

    protected void doPostUpdateAccessCheck(D pDataObject) throws FlexSecurityViolationException {
    }

    protected void doPreDeleteAccessCheck(K pId) throws FlexSecurityViolationException {
    }

    protected void doPostDeleteAccessCheck(D pDataObject) throws FlexSecurityViolationException {
    }

    /**
     * The data object with the key, or null.
     */
    public D getById(K pId) {
        final String methodName = "getById";
        LOG.logFinerEntering(methodName, pId);
        // The pre check runs before the try, so its exception skips handleException and is thrown
        // before any transaction opens. It is called with no throws clause, so
        // FlexSecurityViolationException must be unchecked.
        doPreReadAccessCheck(pId);
        D result;
        try (FlexTransaction transaction = initiateTransaction(methodName)) {
            result = getDBAccess(transaction).getById(pId);
            // Runs even when getById found nothing, so an override receives null for a missing
            // key.
            doPostReadAccessCheck(result);
        } catch (Exception e) {
            // Failures of the access call, of the post check and of closing the transaction are
            // all caught here and rethrown as whatever handleException returns.
            throw handleException(e);
        }
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    public D create(D pDataObject) {
        final String methodName = "create";
        LOG.logFinerEntering(methodName, pDataObject);
        doPreCreateAccessCheck();
        D result;
        try (FlexTransaction transaction = initiateTransaction(methodName)) {
            result = getDBAccess(transaction).create(pDataObject);
            doPostCreateAccessCheck(result);
            // Not reached when the create or the post check throws. The transaction then closes
            // without a commit before handleException runs.
            transaction.commit();
        } catch (Exception e) {
            throw handleException(e);
        }
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    public D update(D pDataObject) {
        return update(pDataObject, false);
    }

    public D patch(D pDataObject) {
        return update(pDataObject, true);
    }

    private D update(D pDataObject, boolean pIsPatch) {
        // One body serves both update and patch. The flag picks the access method and the name
        // given to logging and to the transaction.
        final String methodName = pIsPatch ? "patch" : "update";
        LOG.logFinerEntering(methodName, pDataObject);
        doPreUpdateAccessCheck(pDataObject);
        D result;
        try (FlexTransaction transaction = initiateTransaction(methodName)) {
            A dbAccess = getDBAccess(transaction);
            result = pIsPatch ? dbAccess.patch(pDataObject) : dbAccess.update(pDataObject);
            doPostUpdateAccessCheck(result);
            transaction.commit();
        } catch (Exception e) {
            throw handleException(e);
        }
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * @return the deleted data object, or null when there was no such row
     */
    public D delete(K pId) {
        final String methodName = "delete";
        LOG.logFinerEntering(methodName, pId);
        doPreDeleteAccessCheck(pId);
        D result;
        try (FlexTransaction transaction = initiateTransaction(methodName)) {
            result = getDBAccess(transaction).delete(pId);
            // A missing row skips the post check but still commits, so deleting an absent key
            // returns null without error.
            if (result != null) {
                doPostDeleteAccessCheck(result);
            }
            transaction.commit();
        } catch (Exception e) {
            throw handleException(e);
        }
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    public List<D> getDataObjectsIN(List<K> pKeys) {
        return getDataObjectsIN(pKeys, null);
    }

    /**
     * No access hook runs for this lookup, unlike the single-row calls. A null criteria object is
     * passed straight to the access layer.
     */
    public List<D> getDataObjectsIN(List<K> pKeys, FlexDBQueryCriteria pAdditionalCriteria) {
        final String methodName = "getDataObjectsIN";
        LOG.logFinerEntering(methodName, pKeys, pAdditionalCriteria);
        List<D> result;
        try (FlexTransaction transaction = initiateTransaction(methodName)) {
            result = getDBAccess(transaction).getDataObjectsIN(pKeys, pAdditionalCriteria);
        } catch (Exception e) {
            throw handleException(e);
        }
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    public PaginatedResponse<D> getDataObjectsByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria,
            FlexPageInput pPageInput) {
        final String methodName = "getDataObjectsByQueryAndOrderCriteria";
        LOG.logFinerEntering(methodName, pQueryCriteria, pOrderByCriteria, pPageInput);
        PaginatedResponse<D> result;
        try (FlexTransaction transaction = initiateTransaction(methodName)) {
            // Filtering, ordering and paging are left to the access layer. The transaction exists
            // for this one query and is never committed.
            result = getDBAccess(transaction).getDataObjectsByQueryAndOrderCriteria(pQueryCriteria, pOrderByCriteria, pPageInput);
        } catch (Exception e) {
            throw handleException(e);
        }
        LOG.logFinerExiting(methodName, result);
        return result;
    }
}
