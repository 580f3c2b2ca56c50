/*
 * Parent of MigrationGroovyException and MissingParentLevelException; it only forwards a message,
 * a cause or both to MigrationException.
 */
package jaltenix.css.migration.exception;

public class MigrationTranslationException extends MigrationException {
    public MigrationTranslationException(String message) {
        super(message);
    }

    public MigrationTranslationException(Throwable cause) {
        super(cause);
    }

    public MigrationTranslationException(String message, Throwable cause) {
        super(message, cause);
    }
}
