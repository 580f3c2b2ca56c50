package jaltenix.css.model.execution;

import jaltenix.css.model.api.ExecutionAPI;
import jaltenix.css.model.api.internal.CSSAPIExecutor;
import jaltenix.css.model.enums.CSSExecutionStatusEnum;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts queued executions: each is set RUNNING and run by an {@link ExecutionWorker} on the
 * execution pool; an execution already handed out is not started twice.
 */
public class ExecutionDispatcher {

    private static final String CLZ_NAM = ExecutionDispatcher.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private static final ExecutionDispatcher sSingleton = new ExecutionDispatcher();

    /**
     * The workers started and not completed, by their internal id.
     */
    private final Map<Long, ExecutionWorker> mRunning = new ConcurrentHashMap<>();

    private ExecutionDispatcher() {
    }

    public static ExecutionDispatcher singleton() {
        return sSingleton;
    }

    /**
     * Synchronized so two callers cannot both pass the duplicate check and start the same
     * execution.
     */
    public synchronized void dispatch(Long pExecutionId) {
        final String methodName = "dispatch";
        for (ExecutionWorker worker : mRunning.values()) {
            if (worker.getExecutionId().equals(pExecutionId)) {
                return;
            }
        }
        LOG.logInfo(methodName, "Dispatch execution {0}", pExecutionId);
        // Set to RUNNING before the worker is submitted.
        new ExecutionAPI().updateExecutionStatus(pExecutionId, CSSExecutionStatusEnum.RUNNING);
        ExecutionWorker worker = new ExecutionWorker(pExecutionId);
        // Registered before submitting, so a worker that completes at once still finds its entry
        // to remove.
        mRunning.put(worker.getInternalId(), worker);
        CSSAPIExecutor.singleton().submitWorkflowExecution(worker);
    }

    /**
     * Not synchronized; the concurrent map is enough for a single removal.
     */
    public void completed(ExecutionWorker pWorker) {
        mRunning.remove(pWorker.getInternalId());
    }
}
