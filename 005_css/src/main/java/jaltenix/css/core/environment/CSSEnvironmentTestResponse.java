/*
 * Immutable result of testing an environment connection: a success flag and a message, both fixed
 * by the constructor; toString prints both.
 */
package jaltenix.css.core.environment;

import java.io.Serializable;

/**
 * Outcome of an environment connection test.
 */
public class CSSEnvironmentTestResponse implements Serializable {

    private static final long serialVersionUID = -1427345581203690115L;

    private final boolean mSuccess;
    private final String mMessage;

    public CSSEnvironmentTestResponse(boolean pSuccess, String pMessage) {
        mSuccess = pSuccess;
        mMessage = pMessage;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "CSSEnvironmentTestResponse{mSuccess=" + mSuccess + ", mMessage=" + mMessage + '}';
    }
}
