/*
 * Seeds framework sequence rows from a CSV file through plain JDBC on the transaction's
 * connection. For each row it checks whether the sequence exists, then updates its block size or
 * inserts it with its start value.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.pojo.CSVFile;
import jaltenix.core.services.pojo.CSVRow;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads the seed rows that are not rows of CSS tables.
 */
public class AutoUploadDBAccess extends FlexDBAccess {

    private static final String CLZ_NAM = AutoUploadDBAccess.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public AutoUploadDBAccess(FlexTransaction pTransaction) {
        super(pTransaction);
    }

    /**
     * Adds the sequences of the file (SEQUENCE_NAME, START_VALUE, BLOCK_SIZE) that do not exist
     * yet; an existing sequence keeps its next value and takes the block size of the file.
     */
    public void autoUploadSequenceBlocks(CSVFile pCSVFile) throws SQLException {
        final String methodName = "autoUploadSequenceBlocks";
        // Rows are handled one at a time, with a lookup and a write each. An SQLException stops
        // the loop and leaves the earlier rows' writes to the transaction's outcome.
        for (CSVRow row : pCSVFile.getRows()) {
            String name = row.getString("SEQUENCE_NAME");
            boolean exists;
            try (PreparedStatement select = getTransaction().getConnection().prepareStatement("SELECT 1 FROM FF.FLX_SEQUENCE WHERE SEQUENCE_NAME = ?")) {
                select.setString(1, name);
                try (ResultSet rs = select.executeQuery()) {
                    exists = rs.next();
                }
            }
            // Both statements bind block size first and name second, so positions 1 and 2 are set
            // the same way; only the insert has a third position.
            String sql = exists ? "UPDATE FF.FLX_SEQUENCE SET BLOCK_SIZE = ? WHERE SEQUENCE_NAME = ?"
                    : "INSERT INTO FF.FLX_SEQUENCE (BLOCK_SIZE, SEQUENCE_NAME, NEXT_VALUE) VALUES (?, ?, ?)";
            try (PreparedStatement write = getTransaction().getConnection().prepareStatement(sql)) {
                write.setLong(1, row.getLong("BLOCK_SIZE"));
                write.setString(2, name);
                if (!exists) {
                    // The start value is used only for a new sequence, so seeding again never
                    // resets an existing sequence's next value.
                    write.setLong(3, row.getLong("START_VALUE"));
                }
                write.executeUpdate();
            }
            LOG.logFine(methodName, "Sequence {0} {1}", name, exists ? "updated" : "created");
        }
    }
}
