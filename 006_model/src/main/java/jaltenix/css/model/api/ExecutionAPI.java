/*
 * Manages execution records through the shared CRUD base with no per-object security, since the
 * object type is null. Status updates build a message from optional text plus a shortened stack
 * trace for each cause in the exception chain, then write it in a committed transaction after the
 * create-access hook runs. Other methods read running and queued execution ids, queue executions
 * for ready requests, and build an execution context and plugin plan. Executions are listed for a
 * request only for administrators or for callers with read access to that request.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.model.enums.CSSExecutionStatusEnum;
import jaltenix.css.model.execution.ExecutionContextFactory;
import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.css.model.jdbc.ExecutionDBAccess;
import jaltenix.css.model.jdbc.entities.ExecutionDBRow;
import jaltenix.css.model.pojo.ExecutionDataObject;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.ArrayList;
import java.util.List;

public class ExecutionAPI extends AbstractCSSCrudAPI<ExecutionDataObject, ExecutionDBRow, Long, ExecutionDBAccess> {
    private static final FlexLogger LOG = FlexLogger.getLogger(ExecutionAPI.class.getName());

    @Override
    protected ExecutionDBAccess getDBAccess(FlexTransaction pTransaction) {
        return new ExecutionDBAccess(pTransaction);
    }

    protected boolean isObjectLevelSecuritySupported() {
        return false;
    }

    @Override
    protected FlexSecurityObjectType getFlexSecurityObjectType() {
        return null;
    }

    public void updateExecutionStatus(Long pExecutionId, CSSExecutionStatusEnum pExecutionStatusEnum) {
        // Calls the three-argument overload with a null message and no exception text.
        updateExecutionStatus(pExecutionId, pExecutionStatusEnum, null);
    }

    /**
     * Example: the message " Failed " and an exception with one cause give "Failed", a newline and
     * the exception's trace, then another newline and the cause's trace. When both the message and
     * the exception are null, an empty string is passed on, not null.
     */
    public void updateExecutionStatus(Long pExecutionId, CSSExecutionStatusEnum pExecutionStatusEnum, String pMessage, Throwable pException) {
        StringBuilder msg = new StringBuilder();
        if (pMessage != null) {
            msg.append(pMessage.trim());
        }

        if (pException != null) {
            // Any exception raised while formatting is swallowed, and msg keeps whatever was
            // appended before it.
            try {
                Throwable cause = pException;
                while (cause != null) {
                    msg.append("\n");
                    msg.append(getLimitedStackTrace(cause));
                    cause = cause.getCause();
                }
            } catch (Exception pE) {
                // ignore this exception
            }
        }

        updateExecutionStatus(pExecutionId, pExecutionStatusEnum, msg.toString());
    }

    /**
     * Formats a throwable as its toString line followed by at most 10 frames, each starting with a
     * tab and "at ". Example: 25 frames give 10 frame lines and "\t... and 15 more", while 4
     * frames give 4 lines and no suffix.
     */
    private String getLimitedStackTrace(Throwable throwable) {
        // Get the full stack trace
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        // Get the first 10 lines
        int limit = 10;
        StringBuilder limitedStackTrace = new StringBuilder();

        // Add the exception message
        limitedStackTrace.append(throwable).append("\n");

        // Add the first 10 lines of the stack trace
        int linesToPrint = Math.min(stackTrace.length, limit);
        for (int i = 0; i < linesToPrint; i++) {
            limitedStackTrace.append("\tat ").append(stackTrace[i]).append("\n");
        }

        // If there are more lines, add indication
        if (stackTrace.length > limit) {
            limitedStackTrace.append("\t... and ").append(stackTrace.length - limit).append(" more");
        }

        return limitedStackTrace.toString();
    }

    public void updateExecutionStatus(Long pExecutionId, CSSExecutionStatusEnum pExecutionStatusEnum, String pMessage) {
        String methodName = "updateExecutionStatus";
        LOG.logInfoEntering(methodName, pExecutionId, pExecutionStatusEnum, pMessage);
        // The base class's create-access hook runs before the write; this class does not override
        // it.
        doPreCreateAccessCheck();
        consumeTransaction(methodName, t -> {
            getDBAccess(t).updateExecutionStatus(pExecutionId, pExecutionStatusEnum, pMessage);
            t.commit();
        });
        LOG.logInfoExiting(methodName);
    }

    public List<Long> getRunningExecutionIds() {
        String methodName = "getRunningExecutionIds";
        LOG.logInfoEntering(methodName);
        List<Long> list = useTransaction(methodName, t -> getDBAccess(t).getRunningExecutionIds());
        LOG.logInfoExiting(methodName, list);
        return list;
    }

    public void queueExecutionsForReadyRequests() {
        String methodName = "queueExecutionsForReadyRequests";
        LOG.logFineEntering(methodName);
        consumeTransaction(methodName, t -> {
            // Which executions get queued is decided entirely in the database access layer, and
            // the change is committed before the method returns.
            getDBAccess(t).queueExecutionsForReadyRequests();
            t.commit();
        });
        LOG.logFineExiting(methodName);
    }

    public List<Long> getQueuedExecutionIds() {
        String methodName = "getQueuedExecutionIds";
        LOG.logFinerEntering(methodName);
        List<Long> list = useTransaction(methodName, t -> getDBAccess(t).getQueuedExecutionIds());
        LOG.logFinerExiting(methodName, list);
        return list;
    }

    public ExecutionContext getExecutionContext(Long pExecutionId) {
        String methodName = "getExecutionContext";
        LOG.logInfoEntering(methodName, pExecutionId);
        // ExecutionContextFactory builds the context with the open transaction, so all its reads
        // share that one transaction.
        ExecutionContext context = useTransaction(methodName, t -> new ExecutionContextFactory(t).get(pExecutionId));
        LOG.logInfoExiting(methodName, context);
        return context;
    }

    public PluginExecutionPlan getPluginExecutionPlan(ExecutionContext pServerContext) {
        String methodName = "getPluginExecutionPlan";
        LOG.logInfoEntering(methodName, pServerContext);
        PluginExecutionPlan plan = useTransaction(methodName, t -> getDBAccess(t).getPluginExecutionPlan(pServerContext));
        LOG.logInfoExiting(methodName, plan);
        return plan;
    }

    public List<ExecutionDataObject> getRequestExecutions(Long pRequestId) {
        String methodName = "getRequestExecutions";
        LOG.logFinestEntering("getRequestExecutions", pRequestId);
        List<ExecutionDataObject> executions = new ArrayList<>();

        // The transaction is closed by try-with-resources. Any exception, including a failed
        // request read check, is passed through handleException and thrown.
        try (CSSAPITransaction transaction = initiateTransaction("getRequestExecutions")) {
            final ExecutionDBAccess dbAccess = getDBAccess(transaction);

            // Check if user is administrator
            final boolean isAdmin = new CSSSecurityManager().isAdministrator();

            // If not administrator, check request read access
            if (!isAdmin) {
                // Administrators skip the request read check; anyone else must pass RequestAPI's
                // check, in the same transaction, before any execution row is read.
                new RequestAPI().checkRequestReadAccess(pRequestId, transaction);
            }

            // Get all executions for the request
            executions = dbAccess.getDataObjectsByQueryAndOrderCriteria(
                    ExecutionDBRow.getTableDef().createQueryCriteria()
                            .andEqual(ExecutionDBRow.REQUESTID_INDEX, pRequestId),
                    ExecutionDBRow.getTableDef().createOrderByCriteria(),
                    new FlexPageInput(-1, 0)).getItems();

        } catch (Exception pE) {
            throw handleException(pE);
        }

        LOG.logFinestExiting("getRequestExecutions", executions.size());
        return executions;
    }

}
