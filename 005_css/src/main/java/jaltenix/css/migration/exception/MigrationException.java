package jaltenix.css.migration.exception;

/**
 * A migration step failed; the base of the migration exceptions.
 */
public class MigrationException extends RuntimeException {

    /**
     * The exception is unchecked. The fixed UID keeps serialized instances readable while the
     * class stays compatible.
     */
    private static final long serialVersionUID = -1810587016712371592L;

    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(Throwable cause) {
        super(cause);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
