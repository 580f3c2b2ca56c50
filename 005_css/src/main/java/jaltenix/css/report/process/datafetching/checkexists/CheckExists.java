package jaltenix.css.report.process.datafetching.checkexists;

import jaltenix.css.core.environment.CSSEnvironment;

import java.io.Serializable;

public abstract class CheckExists<T extends Serializable> {
    private final T             mConfig;
    private final CSSEnvironment mEnvironment;

    /**
     * Package-private, so instances are built only inside this package, for example by
     * CheckExistsFactory.
     */
    CheckExists(T pConfig, CSSEnvironment pEnvironment) {
        mConfig = pConfig;
        mEnvironment = pEnvironment;
    }

    /**
     * Checks whether the configured condition is met
     * @return true if the condition is met
     */
    public abstract boolean exists(CSSEnvironment pEnvironment);

    public T getConfig() {
        return mConfig;
    }

    public CSSEnvironment getEnvironment() {
        return mEnvironment;
    }
}
