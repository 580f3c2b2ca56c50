/*
 * Manages rows of the user token table. Tokens come from FlexTokenCipher.newToken, and only their
 * FlexTokenCipher.hash is written, so every lookup by token hashes it first and matches on the
 * hash. Each public method opens its own transaction, commits when it writes, and sends exceptions
 * through handleException. A user's own tokens are created, listed, updated and deleted for the
 * user id in FlexContext's profile, and updates and deletes check the row's owner first. loadToken
 * keeps one token per application owner for the internal user, and clearExpiredTokens deletes rows
 * past their expiration.
 */
package jaltenix.core.security.api;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.FlexCoreSecurityServicesMessages;
import jaltenix.core.security.jdbc.UserDBAccess;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserTokenDBRow;
import jaltenix.core.security.jdbc.generated.queries.user.FlxUserByUserTokenQueryResultRow;
import jaltenix.core.security.pojo.FlxUserTokenDataObject;
import jaltenix.core.security.pojo.InternalUserTokenKeyDataObject;
import jaltenix.core.security.pojo.SecureStringDataObject;
import jaltenix.core.security.utils.FlexTokenCipher;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * API tokens (FF.FLX_USER_TOKEN): a user's named tokens for REST calls, stored as hashes; the token
 * itself is shown once, when it is created.
 */
public class UserTokenAPI extends FlexCoreSecurityServicesAPI {
	private static final String CLZ_NAM = UserTokenAPI.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	/**
	 * One hour, that is 3,600,000 ms. loadToken adds it to the current time to set the expiration
	 * of each internal token.
	 */
	private static final long INTERNAL_TOKEN_VALIDITY_MILLIS = Duration.ofHours(1).toMillis();

	/**
	 * Deletes the tokens whose expiration date has passed.
	 */
	public void clearExpiredTokens() {
		final String methodName = "clearExpiredTokens";
		LOG.logFineEntering(methodName);
		int count = 0;
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			FlexDBQueryCriteria criteria = FlxUserTokenDBRow.getTableDef().createQueryCriteria();
			// Selects rows whose expiration is before this moment. Each one is deleted singly and
			// counted for the exit log, and all the deletes commit together.
			criteria.andBefore(FlxUserTokenDBRow.TOKENEXPIRATIONDATE_INDEX, now());
			for (FlxUserTokenDBRow row : FlxUserTokenDBRow.getTableDef().selectAll(transaction, criteria)) {
				row.delete(transaction);
				count++;
			}
			transaction.commit();
		} catch (Exception e) {
			throw handleException(e);
		}
		LOG.logFineExiting(methodName, count);
	}

	/**
	 * Stamps the row matching the token hash with the current time and the given origin. The user
	 * name is only logged and plays no part in the lookup.
	 */
	public void updateLastAccessedOnTimeAndOrigin(String pUserName, String pOrigin, String pTokenHash) {
		final String methodName = "updateLastAccessedOnTimeAndOrigin";
		LOG.logFinerEntering(methodName, pUserName, pOrigin);
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			FlexDBQueryCriteria criteria = FlxUserTokenDBRow.getTableDef().createQueryCriteria();
			criteria.andEqual(FlxUserTokenDBRow.TOKENHASH_INDEX, pTokenHash);
			FlxUserTokenDBRow row = FlxUserTokenDBRow.getTableDef().selectOne(transaction, criteria);
			// A hash with no row updates nothing and commits nothing, and the method returns
			// normally.
			if (row != null) {
				row.setLastAccessedOn(now());
				row.setLastAccessedOrigin(pOrigin);
				row.update(transaction);
				transaction.commit();
			}
		} catch (Exception e) {
			throw handleException(e);
		}
		LOG.logFinerExiting(methodName);
	}

	/**
	 * The active user that owns the active token, or null. When a user name is given the token must
	 * be that user's (the name compared ignoring case).
	 */
	public FlxUserByUserTokenQueryResultRow getUserDetailByToken(String pUserName, String pToken) {
		final String methodName = "getUserDetailByToken";
		LOG.logFinerEntering(methodName, pUserName);
		FlxUserByUserTokenQueryResultRow result = null;
		if (pToken != null) {
			try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
				// The token is hashed because only hashes are stored. The same hash is also what
				// the returned row carries.
				String tokenHash = FlexTokenCipher.hash(pToken);
				FlexDBQueryCriteria criteria = FlxUserTokenDBRow.getTableDef().createQueryCriteria();
				criteria.andEqual(FlxUserTokenDBRow.TOKENHASH_INDEX, tokenHash);
				criteria.andEqual(FlxUserTokenDBRow.ISACTIVE_INDEX, "Y");
				FlxUserTokenDBRow tokenRow = FlxUserTokenDBRow.getTableDef().selectOne(transaction, criteria);
				// If no active row matches the hash, the user lookup is skipped, userRow stays
				// null, and the method returns null.
				FlxUserDBRow userRow = tokenRow == null ? null : new UserDBAccess(transaction).getUserDBRowById(tokenRow.getUserId());
				// The user must exist, be active ('Y') and, when a name is given, match it
				// ignoring case. For example, a token owned by Alice passes for "alice" and for
				// null, but not for "bob".
				if (userRow != null && "Y".equals(userRow.getIsActive()) && (pUserName == null || pUserName.equalsIgnoreCase(userRow.getUserName()))) {
					result = new FlxUserByUserTokenQueryResultRow(userRow.getUserName(), tokenHash);
				}
			} catch (Exception e) {
				throw handleException(e);
			}
		}
		LOG.logFinerExiting(methodName, result);
		return result;
	}

	/**
	 * A new token of the internal user for calls to the application of the key's owner, valid for an
	 * hour; it replaces the previous one of that owner.
	 */
	public SecureStringDataObject loadToken(InternalUserTokenKeyDataObject pKey) {
		final String methodName = "loadToken";
		LOG.logFinerEntering(methodName, pKey);
		// The token is made before the transaction opens. Only its hash goes into the table; the
		// plain value is what is returned after the commit.
		String token = FlexTokenCipher.newToken();
		// The token name joins the internal user name and the application owner. Each owner
		// therefore gets its own name, and replacing one owner's token leaves the other owners'
		// tokens alone.
		String tokenName = FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME + "_" + pKey.getApplicationOwner();
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			UserDBAccess userDB = new UserDBAccess(transaction);
			// Called before the internal user's id is read, inside the same transaction.
			userDB.createInternalUserOnStartup();
			Long userId = userDB.getInternalUserId();
			FlexDBQueryCriteria criteria = FlxUserTokenDBRow.getTableDef().createQueryCriteria();
			criteria.andEqual(FlxUserTokenDBRow.USERID_INDEX, userId);
			criteria.andEqual(FlxUserTokenDBRow.TOKENNAME_INDEX, tokenName);
			// Deletes every earlier token with this user and name. After the commit the owner has
			// only the token inserted next.
			for (FlxUserTokenDBRow old : FlxUserTokenDBRow.getTableDef().selectAll(transaction, criteria)) {
				old.delete(transaction);
			}
			// The expiration is now plus one hour. The deletes and this insert commit as one unit.
			insertToken(transaction, userId, tokenName, token, new Timestamp(System.currentTimeMillis() + INTERNAL_TOKEN_VALIDITY_MILLIS));
			transaction.commit();
		} catch (Exception e) {
			throw handleException(e);
		}
		LOG.logFinerExiting(methodName);
		// The plain token is handed out here, wrapped in SecureStringDataObject; the table keeps
		// only its hash.
		return new SecureStringDataObject(token);
	}

	/**
	 * The current user's tokens.
	 */
	public PaginatedResponse<FlxUserTokenDataObject> getUserTokens(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput) {
		final String methodName = "getUserTokens";
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			// A null criteria becomes an empty one. A criteria passed in is used as it is, so the
			// user filter below is added to the caller's own object.
			FlexDBQueryCriteria criteria = pQueryCriteria == null ? FlxUserTokenDBRow.getTableDef().createQueryCriteria() : pQueryCriteria;
			// Limits the page to the current user's tokens, whatever filter was passed in.
			criteria.andEqual(FlxUserTokenDBRow.USERID_INDEX, currentUserId());
			PaginatedResponse<FlxUserTokenDBRow> rows = FlxUserTokenDBRow.getTableDef().selectAll2(transaction, criteria, pOrderByCriteria, pPageInput);
			// The response is built from the page of rows. Its items are then replaced by data
			// objects converted one row at a time.
			PaginatedResponse<FlxUserTokenDataObject> response = new PaginatedResponse<>(rows);
			List<FlxUserTokenDataObject> items = new ArrayList<>();
			for (FlxUserTokenDBRow row : rows.getItems()) {
				items.add(row.toDataObject());
			}
			response.setItems(items);
			return response;
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * A new token of the current user; the data object returned carries the token, which is not
	 * stored and cannot be read again.
	 */
	public FlxUserTokenDataObject createUserToken(FlxUserTokenDataObject pPojo) {
		final String methodName = "createUserToken";
		LOG.logInfoEntering(methodName, pPojo);
		String token = FlexTokenCipher.newToken();
		FlxUserTokenDataObject result;
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			// The owner is always the current user's id from the context. Only the name and the
			// expiration are taken from the input.
			FlxUserTokenDBRow row = insertToken(transaction, currentUserId(), pPojo.getTokenName(), token, pPojo.getTokenExpirationDate());
			transaction.commit();
			result = row.toDataObject();
			// The plain token is set only on this returned object, after the commit. The row holds
			// just the hash, so this is the one moment the token can be read.
			result.setToken(token);
		} catch (Exception e) {
			throw handleException(e);
		}
		LOG.logInfoExiting(methodName, result);
		return result;
	}

	/**
	 * Writes the data object onto the caller's own token row. A patch uses fromDataObjectPatch and
	 * a full update uses fromDataObject. The row is loaded and its owner checked first, and the
	 * row is returned after the commit.
	 */
	public FlxUserTokenDataObject updateUserToken(FlxUserTokenDataObject pPojo, boolean pIsPatch) {
		final String methodName = "updateUserToken";
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			FlxUserTokenDBRow row = getOwnTokenRowForUpdate(transaction, pPojo.getUserTokenId());
			if (pIsPatch) {
				row.fromDataObjectPatch(pPojo);
			} else {
				row.fromDataObject(pPojo);
			}
			row.update(transaction);
			transaction.commit();
			return row.toDataObject();
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * Deletes the token only if it belongs to the current user. For another user's token,
	 * getOwnTokenRowForUpdate throws its validation exception before anything is deleted, and
	 * nothing is committed.
	 */
	public void deleteUserToken(Long pUserTokenId) {
		final String methodName = "deleteUserToken";
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			getOwnTokenRowForUpdate(transaction, pUserTokenId).delete(transaction);
			transaction.commit();
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * Loads the row by primary key through selectByPrimaryKeyForUpdate in the caller's
	 * transaction. It compares the row's user id with the current user's id before handing the row
	 * back.
	 */
	private FlxUserTokenDBRow getOwnTokenRowForUpdate(FlexCoreSecurityServicesTransaction pTransaction, Long pUserTokenId) throws java.sql.SQLException {
		FlxUserTokenDBRow row = FlxUserTokenDBRow.getTableDef().selectByPrimaryKeyForUpdate(pTransaction, pUserTokenId);
		// The two Long ids are compared with equals, so equal values match even when they are
		// different objects.
		if (!row.getUserId().equals(currentUserId())) {
			throw new FlexValidationException(FlexCoreSecurityServicesMessages.EXC_CANNOT_UPDATE_USER_TOKEN_OF_ANOTHER_USER);
		}
		return row;
	}

	/**
	 * Used by createUserToken and loadToken. It fills a new row with the owner, name, token hash
	 * and expiration, then inserts it without committing, so the caller commits.
	 */
	private static FlxUserTokenDBRow insertToken(FlexCoreSecurityServicesTransaction pTransaction, Long pUserId, String pTokenName, String pToken,
			Timestamp pExpiration) throws java.sql.SQLException {
		FlxUserTokenDBRow row = FlxUserTokenDBRow.getTableDef().createNewRow(pTransaction);
		row.setUserId(pUserId);
		row.setTokenName(pTokenName);
		row.setTokenHash(FlexTokenCipher.hash(pToken));
		row.setTokenExpirationDate(pExpiration);
		row.insert(pTransaction);
		return row;
	}

	/**
	 * The internal user id from the context's profile. It is the owner used for every current-user
	 * token operation.
	 */
	private static Long currentUserId() {
		return FlexContext.singleton().getUserProfile().getUserInternalId();
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}
}
