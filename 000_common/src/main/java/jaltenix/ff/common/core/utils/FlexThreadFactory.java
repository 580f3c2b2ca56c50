/*
 * Supplies named threads to executors, each called prefix, a dash and a per-factory counter, with
 * the daemon flag fixed at construction.
 */
package jaltenix.ff.common.core.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names threads "prefix-N" and sets their daemon flag. */
public class FlexThreadFactory implements ThreadFactory {

    private final String mPrefix;
    private final boolean mDaemon;
    private final AtomicInteger mCount = new AtomicInteger();

    public FlexThreadFactory(String pPrefix, boolean pDaemon) {
        mPrefix = pPrefix;
        mDaemon = pDaemon;
    }

    @Override
    public Thread newThread(Runnable pRunnable) {
        // incrementAndGet keeps names distinct under concurrent calls, and the first thread is
        // named prefix-1.
        Thread thread = new Thread(pRunnable, mPrefix + "-" + mCount.incrementAndGet());
        thread.setDaemon(mDaemon);
        return thread;
    }
}
