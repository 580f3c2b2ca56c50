package jaltenix.core.services.api;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexMessages;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.core.services.FlexCoreServicesConstants;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * A named lock (resource and key) held as a row of FF.FLX_API_LOCK, so it holds across threads and
 * servers sharing the database. Each lock and unlock commits in its own transaction. A lock not
 * released within its timeout is stale and may be taken over.
 */
public class FlexAPILock {

    private static final String CLZ_NAM = FlexAPILock.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    static {
        // The bundle is registered when the class loads, so the FSVC-00003 message resolves when
        // lock throws.
        FlexMessages.registerMessagesBundle(FlexCoreServicesConstants.MESSAGES_BUNDLE);
    }

    /** Lock timeout of five minutes, in seconds. */
    public static final long FIVE_MINS = 300L;

    private static final String DELETE_STALE_SQL = "DELETE FROM FF.FLX_API_LOCK WHERE RESOURCE_NAME = ? AND LOCK_KEY = ? AND EXPIRES_ON < ?";
    private static final String INSERT_SQL = "INSERT INTO FF.FLX_API_LOCK (RESOURCE_NAME, LOCK_KEY, LOCKED_ON, EXPIRES_ON) VALUES (?, ?, ?, ?)";
    private static final String DELETE_SQL = "DELETE FROM FF.FLX_API_LOCK WHERE RESOURCE_NAME = ? AND LOCK_KEY = ?";

    /**
     * A lock call makes at most mRetries + 1 tries. For example, 3 retries with a 500 ms wait give
     * four tries and about 1.5 s of waiting.
     */
    private final int mRetries;
    private final long mRetryWaitMs;

    /**
     * @param pRetries how many more times a held lock is tried before giving up
     * @param pRetryWaitMs the wait between tries
     */
    public FlexAPILock(int pRetries, long pRetryWaitMs) {
        mRetries = pRetries;
        mRetryWaitMs = pRetryWaitMs;
    }

    /**
     * Takes the lock for at most pTimeoutSeconds; throws a {@link FlexAPIException} when another
     * holder keeps it through all tries.
     */
    public void lock(String pResource, String pKey, long pTimeoutSeconds) {
        final String methodName = "lock";
        LOG.logFinerEntering(methodName, pResource, pKey, pTimeoutSeconds);
        // The first try is attempt 0. After try number mRetries fails, it throws without sleeping
        // again.
        for (int attempt = 0; !tryLock(pResource, pKey, pTimeoutSeconds); attempt++) {
            if (attempt >= mRetries) {
                throw new FlexAPIException(FlexCoreServicesConstants.EXC_RESOURCE_LOCKED, pResource, pKey);
            }
            FlexCommonUtils.sleep(mRetryWaitMs);
        }
        LOG.logFinerExiting(methodName);
    }

    public void unlock(String pResource, String pKey) {
        // Unlocking commits in its own transaction. Deleting no row, because the lock was already
        // released or taken over, is not an error.
        try (FlexCoreServicesTransaction transaction = new FlexCoreServicesTransaction("FlexAPILock.unlock")) {
            try (PreparedStatement delete = transaction.getConnection().prepareStatement(DELETE_SQL)) {
                delete.setString(1, pResource);
                delete.setString(2, pKey);
                delete.executeUpdate();
            }
            transaction.commit();
        } catch (SQLException e) {
            throw FlexDataAccessUtils.toRuntimeException(e);
        }
    }

    /**
     * Removes a stale lock, then inserts the lock row; false when a live lock row exists.
     */
    private boolean tryLock(String pResource, String pKey, long pTimeoutSeconds) {
        // One timestamp serves the stale check, LOCKED_ON and the expiry. A 300 s timeout gives
        // EXPIRES_ON 300000 ms after LOCKED_ON.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        try (FlexCoreServicesTransaction transaction = new FlexCoreServicesTransaction("FlexAPILock.lock")) {
            Connection connection = transaction.getConnection();
            try (PreparedStatement delete = connection.prepareStatement(DELETE_STALE_SQL);
                 PreparedStatement insert = connection.prepareStatement(INSERT_SQL)) {
                delete.setString(1, pResource);
                delete.setString(2, pKey);
                delete.setTimestamp(3, now);
                // The stale row goes first. Otherwise the insert would hit the expired row's key
                // and report the lock as held.
                delete.executeUpdate();
                insert.setString(1, pResource);
                insert.setString(2, pKey);
                insert.setTimestamp(3, now);
                insert.setTimestamp(4, new Timestamp(now.getTime() + pTimeoutSeconds * 1000L));
                insert.executeUpdate();
            } catch (SQLException e) {
                // SQL state class 23: integrity constraint violation, here the key of a held lock
                if (e.getSQLState() != null && e.getSQLState().startsWith("23")) {
                    // A held lock is not an error; lock retries or gives up.
                    return false;
                }
                throw e;
            }
            // The commit comes only after both statements succeed, so the stale delete and the new
            // row take effect together.
            transaction.commit();
            return true;
        } catch (SQLException e) {
            throw FlexDataAccessUtils.toRuntimeException(e);
        }
    }
}
