package jaltenix.core.dataaccess.api.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool that starts new threads, up to its maximum, before it queues tasks; past the maximum the
 * queue has no bound. Threads above the core size end after the keep-alive time.
 */
public class ScalingThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Counts tasks now running; offer compares it with the pool size to tell whether a thread is
     * idle.
     */
    private final AtomicInteger mActiveCount = new AtomicInteger();

    private ScalingThreadPoolExecutor(int pCorePoolSize, int pMaximumPoolSize, long pKeepAliveTime, TimeUnit pUnit, ScalingQueue pQueue,
            ThreadFactory pThreadFactory) {
        // Reached when offer refused and the pool is at its maximum. The task then goes to the
        // queue after all, unless the pool is shut down.
        super(pCorePoolSize, pMaximumPoolSize, pKeepAliveTime, pUnit, pQueue, pThreadFactory, (task, executor) -> {
            if (executor.isShutdown()) {
                throw new RejectedExecutionException("The pool is shut down");
            }
            pQueue.force(task);
        });
        // Set after super because the queue is created first. No task can reach offer before the
        // constructor returns.
        pQueue.mExecutor = this;
    }

    public static ExecutorService newScalingThreadPool(int pCorePoolSize, int pMaximumPoolSize, long pKeepAliveTime, TimeUnit pUnit,
            ThreadFactory pThreadFactory) {
        return new ScalingThreadPoolExecutor(pCorePoolSize, pMaximumPoolSize, pKeepAliveTime, pUnit, new ScalingQueue(), pThreadFactory);
    }

    @Override
    protected void beforeExecute(Thread pThread, Runnable pTask) {
        // Counted before the task starts and uncounted after afterExecute, so the count covers the
        // whole run.
        mActiveCount.incrementAndGet();
        super.beforeExecute(pThread, pTask);
    }

    @Override
    protected void afterExecute(Runnable pTask, Throwable pThrowable) {
        super.afterExecute(pTask, pThrowable);
        mActiveCount.decrementAndGet();
    }

    /**
     * Takes a task only while a thread is idle, so that the pool grows instead; a task the pool
     * cannot take any more is forced in by the rejection handler.
     */
    private static final class ScalingQueue extends LinkedBlockingQueue<Runnable> {

        private static final long serialVersionUID = 1L;

        /**
         * Transient because the executor is not part of the queue's serialized contents.
         */
        private transient ScalingThreadPoolExecutor mExecutor;

        @Override
        public boolean offer(Runnable pTask) {
            // True only when running plus queued tasks are fewer than the threads, so an idle
            // thread will take the task. Example: 4 threads, 3 running, none queued gives 3 < 4,
            // so the task is queued. With 4 running it is refused, and the executor starts a fifth
            // thread if below the maximum.
            return mExecutor.mActiveCount.get() + size() < mExecutor.getPoolSize() && super.offer(pTask);
        }

        void force(Runnable pTask) {
            // Bypasses the idle-thread check above.
            super.offer(pTask);
        }
    }
}
