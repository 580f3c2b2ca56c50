package jaltenix.core.dataaccess.api.internal;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Creates an API object through its public no-argument constructor on the pool thread and applies
 * the function (or consumer, which yields null) to it.
 */
public class GenericCall<T, C> extends AbstractAsyncAPICall<T> {

    private final Class<C> mAPIClazz;
    private final Function<C, T> mFunction;

    public GenericCall(Class<C> pAPIClazz, Function<C, T> pFunction) {
        mAPIClazz = pAPIClazz;
        mFunction = pFunction;
    }

    public GenericCall(Class<C> pAPIClazz, Consumer<C> pConsumer) {
        // The consumer becomes a function returning null, so both forms share one callAPI.
        this(pAPIClazz, api -> {
            pConsumer.accept(api);
            return null;
        });
    }

    @Override
    protected T callAPI() throws Exception {
        // A new API object per call, built on the pool thread after the context is in place. A
        // missing or inaccessible no-argument constructor fails the call with a reflection
        // exception.
        return mFunction.apply(mAPIClazz.getDeclaredConstructor().newInstance());
    }

    @Override
    public String toString() {
        return "GenericCall[" + mAPIClazz.getName() + "]";
    }
}
