package jaltenix.css.report.instrumentation;

import jaltenix.css.core.util.AsyncUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A utility class that makes it easy to wire instrumentation.
 */
public class InstrumentationHandler<T extends IInstrumentation> {

    /**
     * Used when no thread count is given; async instruments beyond this many queue on the fixed
     * pool.
     */
    private final static int DEFAULT_MAX_THREADS = 5;

    protected final List<T> mInstrumentation;
    private final ExecutorService mExecutor;
    /**
     * Shared across notify calls and only touched while holding this object's monitor, since
     * notify is synchronized.
     */
    private final List<CompletableFuture<Void>> mPendingFutures = new ArrayList<>();

    /**
     * Construct an Instrumentation handler. If you have instrumentation, call the other constructor.
     */
    public InstrumentationHandler() {
        this(new ArrayList<>(), DEFAULT_MAX_THREADS);
    }

    /**
     * @param pInstrumentation - the instrumentation list.
     */
    public InstrumentationHandler(final List<T> pInstrumentation) {
        this(pInstrumentation, DEFAULT_MAX_THREADS);
    }

    public InstrumentationHandler(final List<T> pInstrumentation, final int pMaxThreads) {
        // Copied so that adding instruments later never mutates the caller's list.
        mInstrumentation = new ArrayList<>(pInstrumentation);
        mExecutor = Executors.newFixedThreadPool(pMaxThreads, runnable -> {
            final Thread thr = new Thread(runnable);
            thr.setName("instrumentation-handler-" + thr.getId());
            // Daemon threads keep an idle pool from holding the JVM open, because no shutdown of
            // the executor happens here.
            thr.setDaemon(true);
            return thr;
        });
    }

    /**
     * Adds the instrumentation into this handler.
     *
     * @param pInstrumentation - the new instrumentation list.
     */
    public void addInstrumentation(final List<T> pInstrumentation) {
        mInstrumentation.addAll(pInstrumentation);
    }

    /**
     * Adds the instrumentation into this handler.
     *
     * @param pInstrumentation - the new instrument.
     */
    public void addInstrumentation(final T pInstrumentation) {
        mInstrumentation.add(pInstrumentation);
    }

    /**
     * @return - the internal instrumentation list.
     */
    public List<T> getRegisteredInstrumentation() {
        // Read-only view; later calls to addInstrumentation still show through it.
        return Collections.unmodifiableList(mInstrumentation);
    }

    /**
     * Shortcut to running a Consumer on ALL registered instrumentation. This guarantees all instrumentation will finish executing before returning.
     *
     * @param pMethod - the consumer to run. the instrument is passed in to be called rather than a supplier.
     */
    public synchronized void notify(final Consumer<T> pMethod) {
        for (final T instrument : mInstrumentation) {
            // Synchronous instruments run in list order on the caller's thread before any later
            // ones; async ones only start in that loop order.
            if (instrument.isSynchronous()) {
                pMethod.accept(instrument);
            } else {
                mPendingFutures.add(CompletableFuture.runAsync(() -> pMethod.accept(instrument), mExecutor));
            }
        }

        // Wait for pending futures
        AsyncUtils.awaitFutures(mPendingFutures);
        // Cleared after the wait so the next notify does not wait on finished futures again.
        mPendingFutures.clear();
    }

    /**
     * Shortcut to running a Function on every instrument, but stop the execution when pStopWhen accepts a result.
     * <p>
     * Since we're looking for a return result, we only are going to run the utilities that are synchronous in nature.
     *
     * @param pFunction - the function to run, one at a time.
     * @param pStopWhen - decides from a result whether to stop.
     * @return - the result of the last function run, or null if none ran.
     */
    public synchronized <R> R run(final Function<T, R> pFunction, final Function<R, Boolean> pStopWhen) {
        R result = null;
        for (final T instrument : mInstrumentation) {
            // Async instruments are skipped entirely, so with only async instruments registered
            // this returns null.
            if (!instrument.isSynchronous()) {
                continue;
            }
            result = pFunction.apply(instrument);
            final Boolean shouldStop = pStopWhen.apply(result);
            // A null decision from pStopWhen counts as "keep going"; only an explicit TRUE stops.
            if (Boolean.TRUE.equals(shouldStop)) {
                break;
            }
        }
        // Returns the last result computed, not a combined one, e.g. three instruments returning
        // false, false, true with stop-on-true yields true from the third.
        return result;
    }
}
