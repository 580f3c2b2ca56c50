package jaltenix.css.oracle.ebs.environment;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

/**
 * Sets the NLS_LANGUAGE for the current Oracle session.
 */
public final class OracleNlsSessionLanguageSetter {

    private final Connection mConnection;

    public OracleNlsSessionLanguageSetter(Connection pConnection) {
        this.mConnection = Objects.requireNonNull(pConnection, "connection");
    }

    /**
     * A null language becomes the literal text "null" here through String.valueOf.
     */
    public void setLanguage(String pLanguage) throws SQLException {
        try (Statement stmt = mConnection.createStatement()) {
            // Quotes are doubled so the value stays inside the SQL literal
            stmt.execute("ALTER SESSION SET NLS_LANGUAGE = '" + String.valueOf(pLanguage).replace("'", "''") + "'");
        }
    }
}
