package jaltenix.css.model.execution;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.api.ExecutionAPI;
import jaltenix.css.model.enums.CSSExecutionStatusEnum;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * Turns ready requests into queued executions and hands the queued executions to the
 * {@link ExecutionDispatcher}, every few seconds or when woken by a new request. It starts once
 * the startup uploads are complete, and first fails the executions a previous server run left
 * running.
 */
public class SubmitWorker extends PeriodicTaskRunner {

    private static final String CLZ_NAM = SubmitWorker.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * A round every 10 seconds unless woken sooner.
     */
    private static final long PERIOD_MILLIS = 10000L;

    private static final SubmitWorker sSingleton = new SubmitWorker();

    private SubmitWorker() {
        super(PERIOD_MILLIS);
    }

    public static SubmitWorker singleton() {
        return sSingleton;
    }

    /**
     * Starts the next round now when the worker is waiting.
     */
    public void wakeup() {
        // Wakes every thread waiting on this worker's monitor.
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    protected void startupDelay() {
        final String methodName = "startupDelay";
        // Polls once a second until migrations are complete or the server is shutting down.
        while (!CSSServer.singleton().isAllMigrationsCompleted() && !CSSServer.singleton().isShuttingDown()) {
            FlexCommonUtils.sleep(1000L);
        }
        try {
            ExecutionAPI api = new ExecutionAPI();
            // Runs before the first round, so executions still marked RUNNING here were not
            // started by this server run.
            for (Long executionId : api.getRunningExecutionIds()) {
                LOG.logWarning(methodName, "Execution {0} was running when the server stopped, it is failed.", executionId);
                api.updateExecutionStatus(executionId, CSSExecutionStatusEnum.FAILURE, "The server stopped while the execution was running.");
            }
        } catch (Exception e) {
            LOG.logWarning(methodName, e, "Failing the executions left running failed");
        }
    }

    @Override
    protected void periodicTaskInvoke0() {
        submitReadyRequests();
    }

    /**
     * Queues an execution for every ready request and dispatches every queued execution.
     */
    public void submitReadyRequests() {
        ExecutionAPI api = new ExecutionAPI();
        // Queue first, so requests that are ready now are dispatched in the same round.
        api.queueExecutionsForReadyRequests();
        for (Long executionId : api.getQueuedExecutionIds()) {
            // The dispatcher ignores an execution it has already handed out, so dispatching it
            // again in a later round is harmless.
            ExecutionDispatcher.singleton().dispatch(executionId);
        }
    }
}
