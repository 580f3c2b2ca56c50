/*
 * Subtype of MigrationException that adds nothing beyond passing a message, a cause or both to its
 * parent, so callers can catch it apart from other migration errors.
 */
package jaltenix.css.migration.exception;

public class MigrationAPIException extends MigrationException {
    public MigrationAPIException(String message) {
        super(message);
    }

    public MigrationAPIException(Throwable cause) {
        super(cause);
    }

    public MigrationAPIException(String message, Throwable cause) {
        super(message, cause);
    }
}
