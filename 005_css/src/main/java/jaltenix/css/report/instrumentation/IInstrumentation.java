package jaltenix.css.report.instrumentation;

import java.io.Serializable;

/**
 * Base of every instrumentation type; it extends Serializable, so implementations must keep their
 * fields serializable too.
 */
public interface IInstrumentation extends Serializable {

    /**
     * True when you want your instrumentation methods to be a synchronous call.
     * If you return false, the instrumentation handler will submit your method call to a threadpool.
     * Default is true.
     */
    default boolean isSynchronous() {
        return true;
    }
}
