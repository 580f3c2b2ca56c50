package jaltenix.css.model.jdbc.entities.tracker;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRowCommitTracker;
import jaltenix.css.model.execution.SubmitWorker;

/**
 * Wakes the submit worker once a ready request is committed, so it is queued without waiting for
 * the worker's next round.
 */
public class SubmitWorkerTracker extends FlexDBRowCommitTracker {

    /**
     * The tracker holds no state, so any two are duplicates and one wakeup per transaction is
     * enough.
     */
    @Override
    public boolean isDuplicate(FlexDBRowCommitTracker pOtherTracker) {
        return pOtherTracker instanceof SubmitWorkerTracker;
    }

    @Override
    public void afterCommit() {
        SubmitWorker.singleton().wakeup();
    }
}
