/*
 * Runs one stored execution on a worker thread and records how it ended. run loads the execution
 * context through ExecutionAPI, puts the requesting user and the request and execution ids on the
 * thread's FlexContext, and hands the context to ExecutionEngine. Whatever the outcome, the
 * finally block works out a final status and message and writes them back through
 * InlineAPICallWithRetry. It then ends the internal execution, removes the root context and
 * reports the worker to ExecutionDispatcher as completed, in that order.
 */
package jaltenix.css.model.execution;

import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.core.dataaccess.utils.InMemorySequence;
import jaltenix.css.core.common.ProcessStatusEnum;
import jaltenix.css.core.common.StatusResult;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.model.api.ExecutionAPI;
import jaltenix.css.model.api.internal.InlineAPICallWithRetry;
import jaltenix.css.model.enums.CSSExecutionStatusEnum;
import jaltenix.css.model.execution.engine.ExecutionEngine;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.PluginResult;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.context.NamedContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ExecutionWorker implements Runnable {

    private static final String CLZ_NAM = ExecutionWorker.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final Long mExecutionId;
    private final Long mInternalId;

    public ExecutionWorker(Long pExecutionId) {
        // mInternalId comes from the in-memory sequence, not from the execution id.
        mInternalId = InMemorySequence.singleton().nextSequence();
        mExecutionId = pExecutionId;
    }

    public Long getExecutionId() {
        return mExecutionId;
    }

    @Override
    public void run() {
        final String methodName = "run";
        LOG.logInfo(methodName, "Execution Started for {0}", mExecutionId);
        long start = System.currentTimeMillis();
        Throwable executionException = null;
        PluginResult result = null;
        boolean isMigration = false;
        try {
            FlexCoreContext.singleton().initiateInternalExecution();
            ExecutionContext context = new ExecutionAPI().getExecutionContext(mExecutionId);
            // This is saved here because the finally block needs it after context is out of scope.
            // It stays false if loading the context throws.
            isMigration = context instanceof MigrationExecutionContext;
            // Run under the requesting user and expose request/execution ids to the foundation context
            FlexUserProfile userProfile = FlexContext.singleton().getUserProfile();
            userProfile.setUserName(context.getRequestedBy());
            NamedContext flexContext = FlexContext.singleton().getFlexFoundationContext();
            flexContext.putString("internalSessionId", "" + context.getRequestId());
            flexContext.putString("callContextId", "" + context.getExecutionId());
            result = new ExecutionEngine(context).execute();
        } catch (Throwable ex) {
            executionException = ex;
            LOG.logSevere(methodName, ex, "Execution failed - " + ex.getMessage());
        } finally {
            String msg = null;
            // Status starts as SUCCESS. Any caught throwable turns it into FAILURE with a fixed
            // message. A migration run that finished keeps SUCCESS with no message, and a report
            // run is judged from its STEP_STATUS output.
            CSSExecutionStatusEnum status = CSSExecutionStatusEnum.SUCCESS;
            if (executionException != null){
                status = CSSExecutionStatusEnum.FAILURE;
                msg = "Execution failed";
            }else {
                if (!isMigration) {
                    // For each parsed step, its errors and then its warnings are joined with
                    // newlines, with steps in the parsed map's iteration order. For example, one
                    // step with errors [e1] and another with warnings [w1] give e1 and w1 on
                    // separate lines. Only a step whose status is WARNING moves the result to
                    // WARNING. If no step status was output, the list is empty and the status
                    // stays SUCCESS.
                    List<StatusResult> parsed = new ArrayList<>(ParseStepStatusOutput.parse(result).values());
                    List<String> errorsAndWarnings = new ArrayList<>();
                    for (StatusResult ss : parsed) {
                        if (FlexCommonUtils.isNotEmpty(ss.getErrors())) {
                            errorsAndWarnings.addAll(ss.getErrors());
                        }
                        if (FlexCommonUtils.isNotEmpty(ss.getWarnings())) {
                            errorsAndWarnings.addAll(ss.getWarnings());
                        }
                    }
                    msg = FlexCommonUtils.toString(errorsAndWarnings, "\n", false);
                    if (parsed.stream().anyMatch(ss -> ss.getStatus() == ProcessStatusEnum.WARNING)) {
                        status = CSSExecutionStatusEnum.WARNING;
                    }
                }
            }
            // The anonymous retry call can only capture effectively final locals, so these copies
            // are needed.
            final Throwable finalExecutionException = executionException;
            final String finalMsg = msg;
            final CSSExecutionStatusEnum finalStatus = status;
            new InlineAPICallWithRetry(5) {
                @Override
                protected void invokeAPI() {
                    new ExecutionAPI().updateExecutionStatus(mExecutionId,
                            finalStatus, finalMsg, finalExecutionException);
                }
            }.invoke();
            long end = System.currentTimeMillis();
            LOG.logInfo(methodName, "Execution status is {0} for {1}, it took {2} milliseconds.", status, mExecutionId, ""+(end-start));
            // Cleanup runs in the finally block so that the thread's contexts are reset and the
            // dispatcher learns of completion after failed runs as well as successful ones.
            FlexCoreContext.singleton().endInternalExecution();
            FlexContext.singleton().removeRootContext();
            ExecutionDispatcher.singleton().completed(this);
        }
    }

    Long getInternalId() {
        return mInternalId;
    }

}
