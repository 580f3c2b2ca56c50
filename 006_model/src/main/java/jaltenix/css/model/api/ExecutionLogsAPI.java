/*
 * Stores and reads execution log data through the shared CRUD base without per-object security.
 * persist writes a batch of log objects and commits it in one transaction. The context-name lookup
 * first ties the execution to its request and checks read access on that request.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.model.jdbc.ExecutionDBAccess;
import jaltenix.css.model.jdbc.ExecutionLogsDBAccess;
import jaltenix.css.model.jdbc.entities.ExecutionLogsDBRow;
import jaltenix.css.model.pojo.ExecutionLogsDataObject;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.List;

public class ExecutionLogsAPI
        extends AbstractCSSCrudAPI<ExecutionLogsDataObject, ExecutionLogsDBRow, Long, ExecutionLogsDBAccess> {
    private static final String CLZ_NAM = ExecutionLogsAPI.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    @Override
    protected ExecutionLogsDBAccess getDBAccess(FlexTransaction pTransaction) {
        return new ExecutionLogsDBAccess(pTransaction);
    }

    protected boolean isObjectLevelSecuritySupported() {
        return false;
    }

    @Override
    protected FlexSecurityObjectType getFlexSecurityObjectType() {
        return null;
    }

    public void persist(List<ExecutionLogsDataObject> pLogs) {
        String methodName = "persist";
        LOG.logFinerEntering(methodName, pLogs);
        consumeTransaction(methodName, t -> {
            // The whole list is written and committed in one transaction.
            getDBAccess(t).persist(pLogs);
            t.commit();
        });
        LOG.logFinerExiting(methodName);
    }

    public List<String> getDistinctContextNamesForExecutionId(Long pExecutionId) {
        String methodName = "getDistinctContextNamesForExecutionId";
        LOG.logInfoEntering(methodName, pExecutionId);
        List<String> names = useTransaction(methodName, t -> {
            // The access check runs in the same transaction and before the query, so names are
            // read only after it passes.
            checkReadAccessForExecutionId(pExecutionId, t);
            return new ExecutionDBAccess(t).getDistinctContextNamesForExecutionId(pExecutionId);
        });
        LOG.logInfoExiting(methodName, names);
        return names;
    }

    /**
     * Administrators skip the check. Otherwise the execution's request id is looked up and
     * RequestAPI checks read access on it. When no request id is found, the check is skipped and
     * the names query still runs.
     */
    private void checkReadAccessForExecutionId(Long pExecutionId, CSSAPITransaction pTransaction) throws SQLException {
        final CSSSecurityManager securityManager = new CSSSecurityManager();
        if (!securityManager.isAdministrator()) {
            final ExecutionDBAccess executionDBAccess = new ExecutionDBAccess(pTransaction);
            final Long requestId = executionDBAccess.getRequestIdForExecutionId(pExecutionId);
            if (requestId != null) {
                new RequestAPI().checkRequestReadAccess(requestId, pTransaction);
            }
        }
    }

}
