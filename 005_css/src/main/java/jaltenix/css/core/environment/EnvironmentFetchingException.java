/*
 * Checked exception for data that could not be read from an environment;
 * MissingBaselineStepException narrows it to a step missing from the data files.
 */
package jaltenix.css.core.environment;

/**
 * Data could not be read from a reachable environment.
 */
public class EnvironmentFetchingException extends Exception {

    private static final long serialVersionUID = -4650871913523011762L;

    public EnvironmentFetchingException(String pMessage) {
        super(pMessage);
    }

    public EnvironmentFetchingException(Throwable pCause) {
        super(pCause);
    }

    public EnvironmentFetchingException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
