package jaltenix.css.report.output.exception;

/**
 * Exceptions encountered while generating a report document
 */
public class OutputDocumentException
        extends RuntimeException {
    public OutputDocumentException(String message) {
        super(message);
    }

    /**
     * The cause is kept so the underlying failure stays visible when this exception is reported.
     */
    public OutputDocumentException(String message, Throwable e) {
        super(message, e);
    }
}
