/*
 * Unchecked, so callers need not declare it; the second constructor keeps the underlying failure
 * as the cause.
 */
package jaltenix.css.core.metadata.pojo.translationprocess;

/**
 * A translation process failed for a field.
 */
public class TranslationProcessException extends RuntimeException {

    private static final long serialVersionUID = 1573264113820413325L;

    public TranslationProcessException(String pMessage) {
        super(pMessage);
    }

    public TranslationProcessException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
