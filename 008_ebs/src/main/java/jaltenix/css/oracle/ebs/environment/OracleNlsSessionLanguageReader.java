/*
 * Reads the current Oracle session's NLS_LANGUAGE through a connection the caller passes in and
 * keeps open. Each call runs one new query and reads only the first row.
 */
package jaltenix.css.oracle.ebs.environment;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

/**
 * Reads the NLS_LANGUAGE of the current Oracle session.
 */
public final class OracleNlsSessionLanguageReader {

    private final Connection mConnection;

    public OracleNlsSessionLanguageReader(Connection pConnection) {
        // A null connection fails here with a NullPointerException whose message is "connection",
        // not later when the query runs.
        this.mConnection = Objects.requireNonNull(pConnection, "connection");
    }

    /**
     * Returns null when the session reports no NLS_LANGUAGE.
     */
    public String readCurrentLanguage() throws SQLException {
        // Both the statement and the result set close when the method returns or throws; the
        // connection stays open for the caller.
        try (Statement stmt = mConnection.createStatement();
             ResultSet rs = stmt.executeQuery("SELECT value FROM nls_session_parameters WHERE parameter = 'NLS_LANGUAGE'")) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
