package jaltenix.core.dataaccess.jdbc.framework;

/**
 * Work to do once a transaction has committed, queued with
 * {@link jaltenix.core.dataaccess.jdbc.FlexTransaction#addCommitTracker(FlexDBRowCommitTracker)}.
 * An exception thrown by afterCommit reaches the caller of commit.
 */
public abstract class FlexDBRowCommitTracker {

    /**
     * Whether the other tracker does the same work, so that queueing it again is not needed.
     */
    public boolean isDuplicate(FlexDBRowCommitTracker pOtherTracker) {
        // By default no tracker counts as a duplicate of another, so each one queued also runs.
        return false;
    }

    public abstract void afterCommit();
}
