/*
 * Bridges a blocking select statement to a Reactive Streams subscriber. The statement pushes rows
 * into add, which blocks until the subscriber has requested more, while request and cancel update
 * the shared demand and cancellation fields under this object's monitor and wake the waiting
 * thread. The first request runs the whole statement on the calling thread, so that call returns
 * only after the stream has ended. Rows reach the subscriber only if this object is the
 * statement's rows collector.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.concurrent.CancellationException;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Streams the rows of a select statement, as data objects, to one subscriber. The statement runs
 * on the thread of the subscriber's first request; each row waits for demand before it is passed
 * on. The transaction is closed when the stream ends, fails or is cancelled.
 */
public class RowsPublisherCollector<R extends FlexDBRow<D, R>, D extends FlexDataObject> implements RowsCollector<R>, Publisher<D> {

    private static final String CLZ_NAM = RowsPublisherCollector.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final FlexSelectAllStatement<R> mStatement;
    private final FlexTransaction mTxn;
    private Subscriber<? super D> mSubscriber;
    private long mDemand;
    private boolean mStarted;
    private boolean mCancelled;
    private int mCount;

    public RowsPublisherCollector(FlexSelectAllStatement<R> pStatement, FlexTransaction pTxn) {
        mStatement = pStatement;
        mTxn = pTxn;
    }

    @Override
    public void subscribe(Subscriber<? super D> pSubscriber) {
        synchronized (this) {
            // A second subscribe throws before its subscriber gets onSubscribe.
            if (mSubscriber != null) {
                throw new IllegalStateException("The rows can be streamed to one subscriber only");
            }
            mSubscriber = pSubscriber;
        }
        pSubscriber.onSubscribe(new Subscription() {
            @Override
            public void request(long pCount) {
                boolean start;
                synchronized (RowsPublisherCollector.this) {
                    // Demand adds up and saturates: with Long.MAX_VALUE - 1 outstanding, a request
                    // of 5 overflows to a negative sum and is clamped to Long.MAX_VALUE; a count
                    // of 0 or less adds nothing.
                    mDemand = mDemand + Math.max(0, pCount) < 0 ? Long.MAX_VALUE : mDemand + Math.max(0, pCount);
                    start = !mStarted;
                    mStarted = true;
                    // Wakes an add that is waiting for demand.
                    RowsPublisherCollector.this.notifyAll();
                }
                if (start) {
                    // publish runs outside the lock, so request and cancel calls from other
                    // threads can still change the demand while the statement runs.
                    publish();
                }
            }

            @Override
            public void cancel() {
                synchronized (RowsPublisherCollector.this) {
                    mCancelled = true;
                    RowsPublisherCollector.this.notifyAll();
                }
            }
        });
    }

    /**
     * Ends the stream with onComplete after all rows, with onError for a failure, and with no
     * signal after a cancellation; the transaction is closed in every case.
     */
    private void publish() {
        final String methodName = "publish";
        try {
            mStatement.execute();
            mSubscriber.onComplete();
        } catch (CancellationException e) {
            LOG.logFine(methodName, "Streaming cancelled after {0} rows", mCount);
        } catch (Exception e) {
            mSubscriber.onError(e);
        } finally {
            mTxn.close();
        }
    }

    /**
     * Waits for demand, then passes the row's data object to the subscriber.
     */
    @Override
    public int add(R pRow) {
        synchronized (this) {
            // Blocks the statement's thread while no demand is outstanding; an interrupt counts as
            // a cancel, and the thread's interrupt flag is set again.
            while (mDemand == 0 && !mCancelled) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    mCancelled = true;
                }
            }
            if (mCancelled) {
                // The CancellationException unwinds through execute to publish, which then ends
                // without a signal.
                throw new CancellationException();
            }
            mDemand--;
        }
        // onNext runs after the lock is released, so a request or cancel from another thread is
        // not held up while the subscriber handles the row.
        mSubscriber.onNext(pRow.toDataObject());
        // Only the statement's thread changes mCount, which feeds the cancellation log message.
        return ++mCount;
    }
}
