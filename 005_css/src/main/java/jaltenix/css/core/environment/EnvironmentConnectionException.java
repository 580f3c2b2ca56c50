package jaltenix.css.core.environment;

/**
 * The environment could not be reached: no connection could be opened or kept.
 */
public class EnvironmentConnectionException extends Exception {

    /**
     * Checked, so every caller must catch or declare it.
     */
    private static final long serialVersionUID = 2207104851420337526L;

    public EnvironmentConnectionException(String pMessage) {
        super(pMessage);
    }

    /**
     * With only a cause, the message is the cause's toString.
     */
    public EnvironmentConnectionException(Throwable pCause) {
        super(pCause);
    }

    public EnvironmentConnectionException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
