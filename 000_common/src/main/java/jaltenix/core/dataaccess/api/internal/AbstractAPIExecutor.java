package jaltenix.core.dataaccess.api.internal;

import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Runs API calls on the executor's thread pools. Each call gets the caller's context (see
 * {@link AbstractAsyncAPICall}) and opens its own transactions.
 */
public abstract class AbstractAPIExecutor {

    private static final String CLZ_NAM = AbstractAPIExecutor.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Runs the prepared call and returns its result; this default runs it on the common pool.
     */
    public <T> T invoke(AbstractAsyncAPICall<T> pCall) {
        try {
            // The call object was built on the caller's thread and so already holds the caller's
            // context. get() blocks until the pool thread finishes, and a failure comes back
            // wrapped in ExecutionException.
            return ForkJoinPool.commonPool().submit(() -> pCall.call()).get();
        } catch (Exception e) {
            handleException(e);
            // Reached only if an override of handleException returns instead of throwing; the call
            // then yields null.
            return null;
        }
    }

    /**
     * Applies the function to a new API object on a pool thread and waits for the result.
     */
    public abstract <T, C> T invoke(Class<C> pAPIClazz, Function<C, T> pGetter);

    /**
     * Applies the consumer to a new API object on a pool thread and waits for it.
     */
    public abstract <C> void consume(Class<C> pAPIClazz, Consumer<C> pGetter);

    /**
     * Applies the consumer to a new API object on a pool thread without waiting.
     */
    public abstract <C> void consumeBackground(Class<C> pAPIClazz, Consumer<C> pGetter);

    /**
     * Applies the function to a new API object without waiting; the result is dropped. This
     * default runs it on the common pool.
     */
    public <T, C> void invokeBackground(Class<C> pAPIClazz, Function<C, T> pGetter) {
        // The call is built here, on the caller's thread, so it captures the caller's context
        // before a pool thread runs it. Nothing calls get() on the future, so the result and any
        // exception stay in it.
        ForkJoinPool.commonPool().submit(new GenericCall<>(pAPIClazz, pGetter));
    }

    /**
     * Throws the failure of a call as an unchecked exception: the call's own exception when the
     * pool wrapped it, a checked one wrapped.
     */
    protected void handleException(Exception pException) {
        final String methodName = "handleException";
        RuntimeException exception = FlexDataAccessUtils.toRuntimeException(pException);
        // Logged at fine level only; reporting the failure is left to the caller, who gets the
        // exception.
        LOG.logFine(methodName, exception, "API call failed");
        // Always throws in this class, which is why invoke can follow it with a plain return.
        throw exception;
    }
}
