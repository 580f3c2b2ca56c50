package jaltenix.core.dataaccess.api.internal;

import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * A long-running task that repeats periodicTaskInvoke0 every period until stopped. Each run acts as
 * an internal execution under the runner's user name; a failure is logged and the next run happens
 * as planned.
 */
public abstract class PeriodicTaskRunner implements Runnable {

    private static final String CLZ_NAM = PeriodicTaskRunner.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final long mPeriodMillis;
    /**
     * Volatile because stop is called from another thread than the loop that reads it.
     */
    private volatile boolean mStopped;

    protected PeriodicTaskRunner(long pPeriodMillis) {
        mPeriodMillis = pPeriodMillis;
    }

    /**
     * The user name the runs act as.
     */
    protected String getDefaultUserName() {
        return getClass().getSimpleName();
    }

    /**
     * Called once before the first run.
     */
    protected void startupDelay() {
    }

    protected abstract void periodicTaskInvoke0();

    /**
     * Ends the loop; a run in progress completes first.
     */
    public void stop() {
        // Set before taking the lock, so a loop that has not yet reached its check sees the flag
        // and never waits.
        mStopped = true;
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public void run() {
        final String methodName = "run";
        // Runs before any user name or internal execution is set up.
        startupDelay();
        while (!mStopped) {
            try {
                // Set again on every run because the finally block removes the root context each
                // time.
                FlexContext.singleton().getUserProfile().setUserName(getDefaultUserName());
                FlexCoreContext.singleton().initiateInternalExecution();
                periodicTaskInvoke0();
            } catch (Exception e) {
                // Only Exceptions are caught; an Error still runs the finally block and then ends
                // the loop and the thread.
                LOG.logWarning(methodName, e, "Periodic task {0} failed", getClass().getName());
            } finally {
                FlexCoreContext.singleton().endInternalExecution();
                FlexContext.singleton().removeRootContext();
            }
            synchronized (this) {
                // Checked under the same lock that stop notifies with, so a stop between the run
                // and the wait is not missed.
                if (!mStopped) {
                    try {
                        wait(mPeriodMillis);
                    } catch (InterruptedException e) {
                        // Restores the interrupt status for the thread's owner, and ends the loop
                        // as stop would.
                        Thread.currentThread().interrupt();
                        mStopped = true;
                    }
                }
            }
        }
    }
}
