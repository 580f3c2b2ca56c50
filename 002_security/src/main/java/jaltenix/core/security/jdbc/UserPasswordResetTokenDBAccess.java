/*
 * Manages one-time password reset tokens in the transaction passed to the constructor. Creating a
 * token deletes the user's earlier rows, generates a fresh token, stores only its hash with an
 * expiry one day ahead, and returns a data object that carries the plain token. Lookup hashes the
 * presented token and matches it only against rows whose expiry is still in the future. Deleting
 * by id removes a row if one exists.
 */
package jaltenix.core.security.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.security.jdbc.entities.FlxUserPasswordResetTokenDBRow;
import jaltenix.core.security.pojo.FlxUserPasswordResetTokenDataObject;
import jaltenix.core.security.utils.FlexTokenCipher;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Duration;

/**
 * Password reset tokens (FF.FLX_USER_PASSWORD_RESET_TOKEN). A token is stored as its hash, is valid
 * for a day and is used once.
 */
public class UserPasswordResetTokenDBAccess extends FlexDBAccess {
	private static final String CLZ_NAM = UserPasswordResetTokenDBAccess.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	/**
	 * 24 h × 60 min × 60 s × 1000 = 86,400,000 ms.
	 */
	private static final long TOKEN_VALIDITY_MILLIS = Duration.ofDays(1).toMillis();

	public UserPasswordResetTokenDBAccess(FlexTransaction pFlexTransaction) {
		super(pFlexTransaction);
	}

	/**
	 * A new token for the user, which replaces any earlier one; the data object carries the token
	 * itself, the database only its hash.
	 */
	public FlxUserPasswordResetTokenDataObject createUserPasswordResetToken(Long pUserId) throws SQLException {
		final String methodName = "createUserPasswordResetToken";
		LOG.logFinerEntering(methodName, pUserId);
		FlexDBQueryCriteria criteria = FlxUserPasswordResetTokenDBRow.getTableDef().createQueryCriteria();
		criteria.andEqual(FlxUserPasswordResetTokenDBRow.USERID_INDEX, pUserId);
		// Deletes earlier rows before inserting, so after this call the user's only row in this
		// transaction is the new one and any older token stops matching.
		for (FlxUserPasswordResetTokenDBRow old : FlxUserPasswordResetTokenDBRow.getTableDef().selectAll(getTransaction(), criteria)) {
			old.delete(getTransaction());
		}
		String token = FlexTokenCipher.newToken();
		FlxUserPasswordResetTokenDBRow row = FlxUserPasswordResetTokenDBRow.getTableDef().createNewRow(getTransaction());
		row.setUserId(pUserId);
		// Only the hash is persisted, so the plain value cannot be read back from the table, and
		// getMatchingResetToken must hash with the same cipher to find the row.
		row.setResetToken(FlexTokenCipher.hash(token));
		row.setExpiresOn(new Timestamp(System.currentTimeMillis() + TOKEN_VALIDITY_MILLIS));
		row.insert(getTransaction());
		FlxUserPasswordResetTokenDataObject dobj = row.toDataObject();
		// toDataObject copied the stored hash; it is overwritten with the plain token, and this
		// returned object is the only place that value exists.
		dobj.setResetToken(token);
		LOG.logFinerExiting(methodName, dobj);
		return dobj;
	}

	/**
	 * The unexpired token with this value, or null.
	 */
	public FlxUserPasswordResetTokenDataObject getMatchingResetToken(String pDecryptedToken) throws SQLException {
		// A null token returns null before any query runs.
		if (pDecryptedToken == null) {
			return null;
		}
		FlexDBQueryCriteria criteria = FlxUserPasswordResetTokenDBRow.getTableDef().createQueryCriteria();
		criteria.andEqual(FlxUserPasswordResetTokenDBRow.RESETTOKEN_INDEX, FlexTokenCipher.hash(pDecryptedToken));
		// andAfter keeps only rows whose expiry is later than now. A token created at time T still
		// matches at T + 23 h, but not once the clock reaches T + 24 h.
		criteria.andAfter(FlxUserPasswordResetTokenDBRow.EXPIRESON_INDEX, new Timestamp(System.currentTimeMillis()));
		FlxUserPasswordResetTokenDBRow row = FlxUserPasswordResetTokenDBRow.getTableDef().selectOne(getTransaction(), criteria);
		return row == null ? null : row.toDataObject();
	}

	/**
	 * An unknown id does nothing.
	 */
	public void deleteResetToken(Long pResetTokenId) throws SQLException {
		FlxUserPasswordResetTokenDBRow row = FlxUserPasswordResetTokenDBRow.getTableDef().selectByPrimaryKey(getTransaction(), pResetTokenId);
		if (row != null) {
			row.delete(getTransaction());
		}
	}
}
