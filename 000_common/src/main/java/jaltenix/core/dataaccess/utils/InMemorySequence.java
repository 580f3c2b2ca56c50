package jaltenix.core.dataaccess.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A counter that is unique within this process only; it starts again at 1 on every start.
 */
public final class InMemorySequence {

    private static final InMemorySequence sSingleton = new InMemorySequence();

    private final AtomicLong mCounter = new AtomicLong();

    private InMemorySequence() {
    }

    public static InMemorySequence singleton() {
        return sSingleton;
    }

    public Long nextSequence() {
        // The first call returns 1, and concurrent calls each get a different value.
        return mCounter.incrementAndGet();
    }
}
