package jaltenix.css.model.execution.plugin.lifecycle;

/**
 * Lets the end point's work folders be purged at most once an hour.
 */
class EndPointPurgeTracker {

    /**
     * 60 * 60 * 1000 = 3,600,000 ms.
     */
    private static final long PURGE_INTERVAL_MILLIS = 60L * 60 * 1000;

    private static final EndPointPurgeTracker sSingleton = new EndPointPurgeTracker();

    /**
     * Starts at 0, so the first call always returns true.
     */
    private long mLastPurge;

    private EndPointPurgeTracker() {
    }

    static EndPointPurgeTracker singleton() {
        return sSingleton;
    }

    synchronized boolean isPurgeTime() {
        long now = System.currentTimeMillis();
        if (now - mLastPurge >= PURGE_INTERVAL_MILLIS) {
            // Set inside the synchronized check, so of concurrent callers only one gets true.
            mLastPurge = now;
            return true;
        }
        return false;
    }
}
