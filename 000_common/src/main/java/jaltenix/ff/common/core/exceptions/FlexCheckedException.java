package jaltenix.ff.common.core.exceptions;

/**
 * Checked exception with an optional code. Only serializable fields, as the plugin process writes
 * it to a file and the server reads it back.
 */
public class FlexCheckedException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String mCode;
    private final String mPlainMessage;

    public FlexCheckedException(String pMessage) {
        this(null, pMessage, null);
    }

    public FlexCheckedException(Throwable pCause) {
        // A null cause gives a null message.
        this(null, pCause == null ? null : pCause.toString(), pCause);
    }

    public FlexCheckedException(String pMessage, Throwable pCause) {
        this(null, pMessage, pCause);
    }

    public FlexCheckedException(String pCode, String pMessage) {
        this(pCode, pMessage, null);
    }

    /** The message is "code: message" when a code is given. */
    public FlexCheckedException(String pCode, String pMessage, Throwable pCause) {
        // Code "E1" with message "bad" gives "E1: bad", while getPlainMessage still returns "bad".
        super(pCode == null ? pMessage : pCode + ": " + pMessage, pCause);
        mCode = pCode;
        // Kept apart so the message can be shown without the code prefix.
        mPlainMessage = pMessage;
    }

    /** The code, or null for a message-only exception. */
    public String getCode() {
        return mCode;
    }

    /** The message without the code. */
    public String getPlainMessage() {
        return mPlainMessage;
    }
}
