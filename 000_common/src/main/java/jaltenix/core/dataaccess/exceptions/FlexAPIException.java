package jaltenix.core.dataaccess.exceptions;

/**
 * Unchecked exception carrying a message code and its arguments. The text comes from the
 * registered message bundles (see {@link FlexMessages}).
 */
public class FlexAPIException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String mCode;
    private final Object[] mArgs;
    /**
     * Not final, so subclasses and callers can set it after construction.
     */
    private String mErrorAttributeName;

    public FlexAPIException(String pCode, Object... pArgs) {
        this(null, pCode, pArgs);
    }

    public FlexAPIException(Throwable pCause, String pCode, Object... pArgs) {
        // The code is the raw message; getMessage below adds the resolved text.
        super(pCode, pCause);
        mCode = pCode;
        // A null varargs array, as in (Object[]) null, is treated as no arguments.
        mArgs = pArgs == null ? new Object[0] : pArgs;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * The localized text without the code.
     */
    public String getPlainMessage() {
        return FlexMessages.getMessage(mCode, mArgs);
    }

    @Override
    public String getMessage() {
        String plain = getPlainMessage();
        // Avoids "X: X" when the code resolves to itself. Example: an unknown code X with argument
        // 7 gives "X: X [7]".
        return plain.equals(mCode) ? mCode : mCode + ": " + plain;
    }

    /**
     * Name of the attribute or input the error is about, or null.
     */
    public String getErrorAttributeName() {
        return mErrorAttributeName;
    }

    public void setErrorAttributeName(String pErrorAttributeName) {
        mErrorAttributeName = pErrorAttributeName;
    }
}
