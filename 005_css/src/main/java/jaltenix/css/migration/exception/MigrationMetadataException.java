/*
 * Unchecked exception that extends RuntimeException directly, so catching MigrationException does
 * not catch it.
 */
package jaltenix.css.migration.exception;

public class MigrationMetadataException extends RuntimeException {
    public MigrationMetadataException(String message) {
        super(message);
    }
}
