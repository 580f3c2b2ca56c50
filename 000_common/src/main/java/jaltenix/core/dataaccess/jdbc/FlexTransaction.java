package jaltenix.core.dataaccess.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRowCommitTracker;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * A database transaction on a connection of the repository data source, which is looked up in JNDI
 * as {@value #DATASOURCE_JNDI_NAME}. The transaction is the current one of the thread that creates
 * it until it is closed; it stays current after commit, so commit hooks can still read through it.
 * Closing rolls back what was not committed and releases the connection.
 */
public class FlexTransaction implements AutoCloseable {

    private static final String CLZ_NAM = FlexTransaction.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public static final String DATASOURCE_JNDI_NAME = "java:comp/env/jdbc/flexdbDS";

    private static final ThreadLocal<FlexTransaction> sCurrent = new ThreadLocal<>();

    private final String mName;
    private final FlexTransaction mPrevious;
    private final List<FlexDBRow<?, ?>> mRows = new ArrayList<>();
    private final List<FlexDBRowCommitTracker> mCommitTrackers = new ArrayList<>();
    private Connection mConnection;
    private boolean mClosed;

    /**
     * @param pName names the transaction in the log, usually the API method that opens it
     */
    public FlexTransaction(String pName) {
        mName = pName;
        // The thread's previous transaction is kept so close can make it current again, which
        // allows nesting.
        mPrevious = sCurrent.get();
        sCurrent.set(this);
        LOG.logFinest("FlexTransaction", "Begin {0}", pName);
    }

    /**
     * The transaction most recently opened and not yet closed on this thread, or null.
     */
    public static FlexTransaction getCurrent() {
        return sCurrent.get();
    }

    public String getName() {
        return mName;
    }

    /**
     * The connection, opened on first use with auto-commit off.
     */
    public Connection getConnection() throws SQLException {
        // The connection is opened lazily. A transaction that never touches the database never
        // opens one, and commit and close then skip it.
        if (mConnection == null) {
            try {
                DataSource dataSource = (DataSource) new InitialContext().lookup(DATASOURCE_JNDI_NAME);
                mConnection = dataSource.getConnection();
            } catch (NamingException e) {
                // The checked NamingException is wrapped so callers only declare SQLException.
                throw new FlexFrameworkException(e);
            }
            // With auto-commit off, every statement stays pending until commit or the rollback in
            // close.
            mConnection.setAutoCommit(false);
        }
        return mConnection;
    }

    /**
     * Records a row written in this transaction, for its commit hooks. Called by the rows.
     */
    public void addRow(FlexDBRow<?, ?> pRow) {
        // Identity, not equals, decides duplicates, so each row object is recorded once.
        for (FlexDBRow<?, ?> row : mRows) {
            if (row == pRow) {
                return;
            }
        }
        mRows.add(pRow);
    }

    /**
     * Queues the tracker to run after commit, unless a queued tracker says it is a duplicate.
     */
    public void addCommitTracker(FlexDBRowCommitTracker pTracker) {
        for (FlexDBRowCommitTracker tracker : mCommitTrackers) {
            if (tracker.isDuplicate(pTracker)) {
                return;
            }
        }
        mCommitTrackers.add(pTracker);
    }

    /**
     * Runs _beforeCommit on the rows written, commits, then runs _afterCommit on the rows and
     * afterCommit on the queued trackers.
     */
    public void commit() throws SQLException {
        final String methodName = "commit";
        LOG.logFinestEntering(methodName, mName);
        // An index loop is used because _beforeCommit may record further rows through addRow.
        // Those rows are reached too, where an iterator would throw
        // ConcurrentModificationException.
        for (int i = 0; i < mRows.size(); i++) {
            mRows.get(i)._beforeCommit();
        }
        // Without a connection nothing was written, but the commit hooks still run.
        if (mConnection != null) {
            mConnection.commit();
        }
        // The list is copied and cleared first, so rows recorded by _afterCommit are kept for a
        // later commit instead of changing the list being walked.
        List<FlexDBRow<?, ?>> rows = new ArrayList<>(mRows);
        mRows.clear();
        for (FlexDBRow<?, ?> row : rows) {
            row.markCommitted();
            row._afterCommit();
        }
        // Trackers queued by afterCommit likewise wait for the next commit.
        List<FlexDBRowCommitTracker> trackers = new ArrayList<>(mCommitTrackers);
        mCommitTrackers.clear();
        for (FlexDBRowCommitTracker tracker : trackers) {
            tracker.afterCommit();
        }
        LOG.logFinestExiting(methodName);
    }

    /**
     * Rolls back what was not committed, releases the connection, and makes the transaction that
     * was current before this one current again.
     */
    @Override
    public void close() {
        final String methodName = "close";
        // A second close does nothing.
        if (mClosed) {
            return;
        }
        mClosed = true;
        try {
            if (mConnection != null) {
                try {
                    // After a commit the rollback discards nothing. The finally closes the
                    // connection even when rollback throws.
                    mConnection.rollback();
                } finally {
                    mConnection.close();
                }
            }
        } catch (SQLException e) {
            // The failure is logged rather than thrown, so close never replaces an exception
            // already leaving a try-with-resources block.
            LOG.logWarning(methodName, e, "Closing transaction {0} failed", mName);
        } finally {
            // The current transaction is restored only if this one is still current, so closing
            // out of order leaves a newer current transaction alone.
            if (sCurrent.get() == this) {
                if (mPrevious != null) {
                    sCurrent.set(mPrevious);
                } else {
                    sCurrent.remove();
                }
            }
        }
    }
}
