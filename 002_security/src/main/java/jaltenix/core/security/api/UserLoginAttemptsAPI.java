/*
 * Exposes login-attempt records through three entry points: one writes an attempt, one reads a
 * page of attempts, and one streams every matching attempt as a reactive Publisher. The first two
 * open a security-services transaction in try-with-resources, delegate to
 * UserLoginAttemptsDBAccess and pass any exception through handleException; only the write
 * commits. Both read paths first check read access on the login-attempts security object type,
 * while recording an attempt makes no access check.
 */
package jaltenix.core.security.api;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexSelectAllStatement;
import jaltenix.core.dataaccess.jdbc.framework.impl.RowsPublisherCollector;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.jdbc.UserLoginAttemptsDBAccess;
import jaltenix.core.security.jdbc.entities.FlxUserLoginAttemptsDBRow;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;
import jaltenix.core.services.security.FlexAccessChecker;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;

import org.reactivestreams.Publisher;

public class UserLoginAttemptsAPI extends FlexCoreSecurityServicesAPI {
  private static final String CLZ_NAM = UserLoginAttemptsAPI.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  public void recordLoginAttempt(FlxUserLoginAttemptsDataObject pPojo, String pRealmName) {
    final String methodName = "recordLoginAttempt";

    LOG.logFineEntering(methodName, new Object[]{pPojo, pRealmName});

    try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {


      UserLoginAttemptsDBAccess dbAccess = new UserLoginAttemptsDBAccess(transaction);

      // If this call throws, the commit below is skipped, and the transaction is still closed when
      // the try block exits.
      dbAccess.recordLoginAttempt(pPojo, pRealmName);

      transaction.commit();
    } catch (Exception e) {
      // handleException returns the exception to throw, so callers see the type it converts to
      // rather than the original one.
      throw handleException(e);
    }

    LOG.logFineEntering(methodName);
  }

  public List<FlxUserLoginAttemptsDataObject> getLoginAttemptsByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput) {
    final String methodName = "getLoginAttemptsByQueryAndOrderCriteria";
    LOG.logInfoEntering(methodName, new Object[]{pQueryCriteria, pOrderByCriteria, pPageInput});

    // The access check runs before any transaction is opened, so a caller without read access
    // never reaches the database.
    FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_LOGIN_ATTEMPTS);

    List<FlxUserLoginAttemptsDataObject> pojoList = null;

    try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {

      UserLoginAttemptsDBAccess dbAccess = new UserLoginAttemptsDBAccess(transaction);

      // This path is read only: no commit is made, and the transaction is closed when the try
      // block exits.
      pojoList = dbAccess.getLoginAttemptsByQueryAndOrderCriteria(pQueryCriteria, pOrderByCriteria, pPageInput);

    } catch (Exception e) {
      throw handleException(e);
    }

    LOG.logInfoExiting(methodName, pojoList);

    return pojoList;
  }

  public Publisher<FlxUserLoginAttemptsDataObject> streamLoginAttemptsReport(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria) {
    final String methodName = "streamLoginAttemptsReport";
    LOG.logInfoEntering(methodName, new Object[]{pQueryCriteria, pOrderByCriteria});

    FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_LOGIN_ATTEMPTS);

    // The transaction stays open for the publisher to stream the rows
    FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName);
    // The statement uses the same query and order criteria as the paged read but receives no page
    // input.
    FlexSelectAllStatement<FlxUserLoginAttemptsDBRow> stmt = new FlexSelectAllStatement<FlxUserLoginAttemptsDBRow>(transaction,
      FlxUserLoginAttemptsDBRow.getTableDef(), -1);

    stmt.setQueryCriteria(pQueryCriteria);
    stmt.setOrderByCriteria(pOrderByCriteria);

    // The collector holds both the statement and the transaction and is then set as the
    // statement's row collector, so the two refer to each other. Unlike the other methods, nothing
    // here closes the transaction or passes failures through handleException.
    RowsPublisherCollector<FlxUserLoginAttemptsDBRow, FlxUserLoginAttemptsDataObject> rowPublisher = new RowsPublisherCollector<FlxUserLoginAttemptsDBRow, FlxUserLoginAttemptsDataObject>(stmt, transaction);
    stmt.setRowsCollector(rowPublisher);

    LOG.logInfoExiting(methodName);
    return rowPublisher;
  }

}
