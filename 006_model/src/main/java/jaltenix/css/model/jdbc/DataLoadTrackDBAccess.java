package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.css.model.jdbc.entities.DataloadTrackDBRow;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Remembers which seed files (by name and content hash) were loaded, so each is loaded once.
 */
public class DataLoadTrackDBAccess extends FlexDBAccess {

    private static final String CLZ_NAM = DataLoadTrackDBAccess.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public DataLoadTrackDBAccess(FlexTransaction pTransaction) {
        super(pTransaction);
    }

    /**
     * @return true when the file with this hash was loaded before; otherwise the load is recorded
     *         (committed with the caller's transaction) and false is returned
     */
    public boolean checkAndCreateDataLoadCompleteTracker(String pFileName, String pHash) throws SQLException {
        // A file counts as loaded only for the same name and hash, so a changed file under the
        // same name is loaded again and gets a second tracker row.
        FlexDBQueryCriteria criteria = DataloadTrackDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(DataloadTrackDBRow.FILENAME_INDEX, pFileName);
        criteria.andEqual(DataloadTrackDBRow.FILEHASH_INDEX, pHash);
        if (DataloadTrackDBRow.getTableDef().selectOne(getTransaction(), criteria) != null) {
            return true;
        }
        // The row is written in the caller's transaction; if that transaction rolls back, the file
        // counts as not loaded on the next run.
        DataloadTrackDBRow row = DataloadTrackDBRow.getTableDef().createNewRow(getTransaction());
        row.setFileName(pFileName);
        row.setFileHash(pHash);
        row.insert(getTransaction());
        return false;
    }

    /**
     * Runs one statement of a shipped seed script.
     */
    public void executeInsertOrUpdateStatement(String pSQL) throws SQLException {
        LOG.logFine("executeInsertOrUpdateStatement", pSQL);
        // Only the statement is closed here, even when the update throws; the connection belongs
        // to the transaction.
        try (Statement statement = getTransaction().getConnection().createStatement()) {
            statement.executeUpdate(pSQL);
        }
    }
}
