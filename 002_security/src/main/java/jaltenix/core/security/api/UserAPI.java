/*
 * Exposes user account operations (creation, lookup, update, login bookkeeping, password expiry
 * and password reset) as methods that apply permission checks and then delegate to UserDBAccess
 * and UserPasswordResetTokenDBAccess. Most data methods follow the same shape: they log entry, may
 * run an access check through FlexAccessChecker or the security manager, open a transaction with
 * initiateTransaction in try-with-resources, call the DB layer, commit only for writes, and pass
 * any exception to handleException. Several checks let callers read or change their own record
 * without the general user permission, except under internal execution. Password expiry is
 * measured against a cutoff derived from the configured expiry days, and the internal user id is
 * cached in a static field after its first lookup.
 */
package jaltenix.core.security.api;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.jdbc.UserDBAccess;
import jaltenix.core.security.jdbc.UserPasswordResetTokenDBAccess;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.pojo.ConfirmPasswordInput;
import jaltenix.core.security.pojo.FlxUserAttrDefDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.pojo.FlxUserPasswordResetTokenDataObject;
import jaltenix.core.security.pojo.ResetPasswordInput;
import jaltenix.core.security.pojo.UserAccountStatus;
import jaltenix.core.security.settings.FlexPasswordPolicySettings;
import jaltenix.core.services.security.FlexAccessChecker;
import jaltenix.core.services.security.FlexSecurityManagerFactory;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Inherits initiateTransaction and handleException from FlexCoreSecurityServicesAPI; the result of
 * handleException is always thrown, so every failure leaves a method by exception.
 */
public class UserAPI extends FlexCoreSecurityServicesAPI {
	private static final String CLZ_NAM = UserAPI.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	/**
	 * Id of the internal user, shared by all UserAPI instances; it stays null until
	 * getInternalUserId first loads it, and no later call queries it again.
	 */
	private static Long INTERNAL_USER_ID = null;
	
public UserAPI() {	}	

public FlxUserDataObject createUser(FlxUserDataObject pPojo) {
	String methodName = "createUser";
	LOG.logInfoEntering(methodName, new Object[] {pPojo});
	
	// Internal execution skips every permission check in this block.
	if (!FlexCoreContext.singleton().isInternalExecution()) {
		// Only an explicit FALSE takes this branch; a null or TRUE localUser falls through to the
		// general create/update check.
		if (Boolean.FALSE.equals(pPojo.getLocalUser())) {
			FlexUserProfile up = FlexContext.singleton().getUserProfile();
			
			// Rejects only when the caller lacks create/update permission and the new user name
			// differs from the caller's own. For example, profile user "abc" creating external
			// user "abc" passes without the permission, but creating "xyz" does not.
			if (!(FlexSecurityManagerFactory.getInstance().isActionPermitted(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER.getCode(),
					FlexAccessChecker.CREATEUPDATE_ACTION_TYPE.getCode(), null)) &&
							!(pPojo.getUserName().equals(up.getUserName()))) {
					throw new FlexValidationException("FSEC-06528");
			}
		} else {
			FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER);
		}	
	}
	
	FlxUserDataObject pojo = null;
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		pojo = dbAccess.createUser(pPojo);
		// The commit happens only after the DB layer returns; any exception skips it and is
		// converted by handleException.
		transaction.commit();
	} catch (Exception e) {
		throw handleException(e);
	}
	LOG.logInfoExiting(methodName, pojo);
	return pojo;
}

public FlxUserDataObject getUserById(Long pId) {
	String methodName = "getUserById";
	LOG.logInfoEntering(methodName, new Object[] {pId});
	
	Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
	// Read permission is required under internal execution or when the id is not the caller's own.
	// Profile id 5 asking for 5 skips the check, but asking for 7 does not; a null pId never
	// equals the caller's id, so it also requires the check.
	if (FlexCoreContext.singleton().isInternalExecution() || !currentUserId.equals(pId)) {
		FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER);
	}

	FlxUserDataObject pojo = null;
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		// This is a read only, so no commit is issued before the transaction closes.
		pojo = dbAccess.getUserById(pId);
	} catch (Exception e) {
		throw handleException(e);
	}
	LOG.logInfoExiting(methodName, pojo);
	return pojo;
}

/**
 * Fetches attribute definitions for the given ids with no access check, in a transaction that is
 * never committed.
 */
public List<FlxUserAttrDefDataObject> getUsersAttributeDefsIN(List<Long> attrDefIds) {
	String methodName = "getUsersAttributeDefsIN";
	LOG.logInfoEntering(methodName, new Object[] {attrDefIds});

	List<FlxUserAttrDefDataObject> pojoList = null;
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		pojoList = dbAccess.getUserAttributeDefsIN(attrDefIds);
	} catch (Exception e) {
		throw handleException(e);
	}
	LOG.logInfoExiting(methodName, pojoList);
	return pojoList;
}

public PaginatedResponse<FlxUserDataObject> getUsersByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput) {
	String methodName = "getUsersByQueryAndOrderCriteria";
	LOG.logInfoEntering(methodName, new Object[] {pQueryCriteria, pOrderByCriteria, pPageInput});
	
	// Read permission is required unconditionally here, with no exception for the caller's own
	// record; criteria, ordering and paging then go straight to the DB layer.
	FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER);

	PaginatedResponse<FlxUserDataObject> response = null;
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		response = dbAccess.getUsersByQueryAndOrderCriteria(pQueryCriteria, pOrderByCriteria, pPageInput);
	} catch (Exception e) {
		throw handleException(e);
	}
	LOG.logInfoExiting(methodName, response);
	return response;
}

public List<FlxUserDataObject> getUsersIN(List<Long> keys) {
	String methodName = "getUsersIN";
	LOG.logInfoEntering(methodName, new Object[] {keys});

	// The same unconditional read check applies before a bulk lookup by internal ids.
	FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER);
	
	List<FlxUserDataObject> pojoList = null;
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		pojoList = dbAccess.getUsersIN(keys);
	} catch (Exception e) {
		throw handleException(e);
	}
	LOG.logInfoExiting(methodName, pojoList);
	return pojoList;
}

/**
 * Same flow as getUsersIN, but users are matched by user name and entry and exit are logged at
 * fine level.
 */
public List<FlxUserDataObject> getUsersINUsernames(List<String> pUsernames) {
	String methodName = "getUsersINUsernames";
	LOG.logFineEntering(methodName, new Object[] {pUsernames});

	FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER);
		
	List<FlxUserDataObject> pojoList = null;
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		pojoList = dbAccess.getUsersINUsernames(pUsernames);
	} catch (Exception e) {
		throw handleException(e);
	}
	LOG.logFineExiting(methodName, pojoList);
	return pojoList;
}

/**
 * Same flow as getUsersIN, but users are matched by email address.
 */
public List<FlxUserDataObject> getUsersINEmails(List<String> pEmails) {
	String methodName = "getUsersINEmails";
	LOG.logInfoEntering(methodName, new Object[] {pEmails});

	FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER);
		
	List<FlxUserDataObject> pojoList = null;
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		pojoList = dbAccess.getUsersINEmails(pEmails);
	} catch (Exception e) {
		throw handleException(e);
	}
	LOG.logInfoExiting(methodName, pojoList);
	return pojoList;
}

public PaginatedResponse<FlxUserDataObject> searchUsers(FlxUserDataObject pPojo,FlexPageInput pFlexPageInput) {
	String methodName = "seachUsers";
	LOG.logInfoEntering(methodName,new Object[] {pPojo , pFlexPageInput });
	
	// Passes the populated pPojo and the paging input to UserDBAccess.searchUsers after an
	// unconditional read check.
	FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER);
	
	PaginatedResponse<FlxUserDataObject> apiResult = null;
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		apiResult = dbAccess.searchUsers(pPojo,pFlexPageInput);
	} catch (Exception e) {
		throw handleException(e);
	}
	LOG.logInfoExiting(methodName,apiResult);
	return apiResult;
}

public FlxUserDataObject updateUser(FlxUserDataObject pPojo) {
	String methodName = "updateUser";
	LOG.logInfoEntering(methodName, new Object[] {pPojo});
	
	FlxUserDataObject pojo = null;
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		pojo = dbAccess.updateUser(pPojo);
	
		Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
		// The permission check runs after the update and uses the user id of the returned object.
		// If the check throws, the commit on the next line is never reached.
		if (FlexCoreContext.singleton().isInternalExecution() || !currentUserId.equals(pojo.getUserId())) {
			FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER);
		}
		transaction.commit();
	} catch (Exception e) {
		throw handleException(e);
	}
	LOG.logInfoExiting(methodName, pojo);
	return pojo;
}

public FlxUserDataObject patchUser(FlxUserDataObject pPojo) {
	String methodName = "patchUser";
	LOG.logInfoEntering(methodName, new Object[] {pPojo});

	FlxUserDataObject pojo = null;
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		// Same flow as updateUser, but it delegates to the DB layer's patchUser, which
		// resetUserPassword also calls directly.
		pojo = dbAccess.patchUser(pPojo);
	
		Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
		if (FlexCoreContext.singleton().isInternalExecution() || !currentUserId.equals(pojo.getUserId())) {
			FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER);
		}
		transaction.commit();
	} catch (Exception e) {
		throw handleException(e);
	}
	LOG.logInfoExiting(methodName, pojo);
	return pojo;
}

public void updateLastLoginTime(String pUserName) {
	String methodName = "updateLastLoginTime";
	LOG.logInfoEntering(methodName, new Object[] {pUserName});

	// When FlexCommonUtils.isNotEmpty rejects the user name, no transaction is opened and nothing
	// is written; only entry and exit are logged.
	if (FlexCommonUtils.isNotEmpty(pUserName)) {		
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			UserDBAccess dbAccess = new UserDBAccess(transaction);
			dbAccess.updateLastLoginTime(pUserName);
			transaction.commit();			
		} catch (Exception e) {
			throw handleException(e);
		}
	}
	LOG.logInfoExiting(methodName);		
}

public void syncExtGroups(String pUserName, List<String> pExtGroups) {
	String methodName = "syncExtGroups";
	LOG.logInfoEntering(methodName, new Object[] {pUserName, pExtGroups});

	if (FlexCommonUtils.isNotEmpty(pUserName)) {		
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			UserDBAccess dbAccess = new UserDBAccess(transaction);
			// A null group list is replaced by an empty list, so the DB layer always receives a
			// list.
			if (pExtGroups == null) {
				pExtGroups = new ArrayList<>();
			}
			dbAccess.syncExtGroups(pUserName, pExtGroups);
			transaction.commit();			
		} catch (Exception e) {
			throw handleException(e);
		}
	}
	LOG.logInfoExiting(methodName);		
}


/**
 * Convenience overload that also resets the failure counters when the password matches.
 */
public boolean checkCurrentUserPassword(ConfirmPasswordInput pInput) {
	return checkCurrentUserPassword(pInput, true);
}

/**
 * Looks up the row by the internal id of the current profile, so the check always concerns the
 * signed-in user.
 */
public boolean checkCurrentUserPassword(ConfirmPasswordInput pInput, boolean pResetFailedLoginAttempts) {
	String methodName = "checkCurrentUserPassword";
	LOG.logFinestEntering(methodName, new Object[] {pInput});

	boolean result = false;
	FlexUserProfile up = FlexContext.singleton().getUserProfile();
	
	Long userId = up.getUserInternalId();
	FlxUserDBRow row = null;
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		row = dbAccess.getUserDBRowById(userId);

		// A missing row becomes FlexRowNotFoundException, which the catch block then passes to
		// handleException.
		if (row == null) {
			throw new FlexRowNotFoundException(userId, "User");
		}
		
		result = dbAccess.checkCurrentUserPassword(pInput, row);
	} catch (Exception e) {
		throw handleException(e);
	}

	//this is outside of the transaction above as resetFailAttempts opens its own transaction
	if (result && pResetFailedLoginAttempts && row.getLoginFailedAttempts() != null) {
		// The reset runs only on a successful match with the flag set and a non-null failure
		// count; a null count means nothing to clear, so no second transaction is opened.
		resetFailAttemptsAndLastFailedLoginTime(row.getUserName());	
	}
	
	LOG.logFinestExiting(methodName, result);
	return result;
}

public UserAccountStatus increaseFailAttemptsAndReturnTotalFailedAttempts(String pUserName) {
	String methodName = "increaseFailAttemptsAndReturnTotalFailedAttempts";
	LOG.logInfoEntering(methodName, new Object[] {pUserName});
	
	UserAccountStatus usrAccStatus = null;

	// Returns null when the user name is rejected as empty; otherwise it returns the status from
	// the DB layer, committed after the increment.
	if (FlexCommonUtils.isNotEmpty(pUserName)) {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			UserDBAccess dbAccess = new UserDBAccess(transaction);
			usrAccStatus = dbAccess.increaseFailAttemptsAndReturnTotalFailedAttempts(pUserName);
			transaction.commit();			
		} catch (Exception e) {
			throw handleException(e);
		}
	}
	LOG.logInfoExiting(methodName, usrAccStatus);
	return usrAccStatus;
}

public FlxUserDataObject unlockUser(String pUserName) {
	String methodName = "unlockUser";
	LOG.logInfoEntering(methodName, new Object[] {pUserName});
	
	// The permission check comes before the user name check, so even an empty name requires
	// create/update permission; an empty name then returns null.
	FlexAccessChecker.checkCreateUpdateAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER);

	FlxUserDataObject userDO = null; 
	if (FlexCommonUtils.isNotEmpty(pUserName)) {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			UserDBAccess dbAccess = new UserDBAccess(transaction);
			userDO = dbAccess.unlockUser(pUserName);
			transaction.commit();			
		} catch (Exception e) {
			throw handleException(e);
		}
	}
	LOG.logInfoExiting(methodName,userDO);
	return userDO;
}

/**
 * Opens its own transaction, which is why checkCurrentUserPassword calls it only after its own
 * transaction has closed.
 */
public void resetFailAttemptsAndLastFailedLoginTime(String pUserName) {
	String methodName = "resetFailAttemptsAndLastFailedLoginTime";
	LOG.logInfoEntering(methodName, new Object[] {pUserName});
	
	if (FlexCommonUtils.isNotEmpty(pUserName)) {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			UserDBAccess dbAccess = new UserDBAccess(transaction);
			dbAccess.resetFailAttemptsAndLastFailedLoginTime(pUserName);
			transaction.commit();			
		} catch (Exception e) {
			throw handleException(e);
		}
	}
	LOG.logInfoExiting(methodName);
}

public FlxUserDataObject getUserDataObjectByName(String pUserName) {
	String methodName = "getUserDataObjectByName";
	LOG.logInfoEntering(methodName, new Object[] {pUserName});

	String currentUserName = FlexContext.singleton().getUserProfile().getUserName();
	// Same self-access rule as getUserById, compared by user name instead of id; a null pUserName
	// differs from the current name and so requires read permission.
	if (FlexCoreContext.singleton().isInternalExecution() || !currentUserName.equals(pUserName)) {
		FlexAccessChecker.checkReadAccess(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER);
	}

	FlxUserDataObject pojo = null;
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		pojo = dbAccess.getUserDataObjectByName(pUserName);
	} catch (Exception e) {
		throw handleException(e);
	}
	LOG.logInfoExiting(methodName, pojo);
	return pojo;
}

public void expireUserPassword(Long pUserId) {
	String methodName = "expireUserPassword";
	LOG.logInfoEntering("expireUserPassword", new Object[] {pUserId});
	
	// Only administrators may expire a password, and this check happens before any transaction
	// opens.
	if (!FlexSecurityManagerFactory.getInstance().isAdministrator()) {
		throw new FlexAPIException("FSEC-98534");
	}
	
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("expireUserPassword")) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		FlxUserDBRow userRow = dbAccess.getUserDBRowById(pUserId);
		
		if (userRow == null) {
			throw new FlexRowNotFoundException(pUserId, "User");
		}
		
		// Only rows whose local flag is exactly "Y" can be expired; a null or "N" flag is
		// rejected.
		if (!"Y".equals(userRow.getLocalUser())) {
			throw new FlexValidationException("FSEC-06535");
		}
		
		//Setting password updated on to the unix epoch
		userRow.setPasswordUpdatedOn(new Timestamp(0));
		// Once stored, the epoch value lies before any cutoff computed from the current time minus
		// a positive number of days, so later isUserPasswordExpired calls report true.
		userRow.update(transaction);
		transaction.commit();
	} catch (Exception e) {
		throw handleException(e);
	}
	
	LOG.logInfoExiting("expireUserPassword");
}

/**
 * Reports whether the user's password was last changed before the cutoff, which is now minus the
 * configured expiry days.
 */
public boolean isUserPasswordExpired(String pUserName) {
	String methodName = "isUserPasswordExpired";
	boolean expired = false;
	
	LOG.logInfoEntering("isUserPasswordExpired", new Object[] {pUserName});
	
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("isUserPasswordExpired")) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		FlxUserDBRow userRow = dbAccess.getUserDBRowByName(pUserName);
		
		// Only an explicit "N" skips the check here, so a null local flag is evaluated like a
		// local user.
		if (userRow == null || "N".equals(userRow.getLocalUser())) {
			//If local user is not found or if local user is external, returning as expired=false
			LOG.logInfoExiting("isUserPasswordExpired", expired);
			return expired;
		}
		
		Timestamp passwordUpdatedOn = userRow.getPasswordUpdatedOn();
		// A missing update time is treated as the epoch, which makes the password count as
		// expired.
		if (passwordUpdatedOn == null) {
			LOG.logWarning("isUserPasswordExpired", "Invalid value user password updated on {0}", new Object[] {passwordUpdatedOn});
			passwordUpdatedOn = new Timestamp(0);
		}
		
		Timestamp validPasswordConfiguredDate = getValidConfiguredPasswordDate();
		
		// Example: with 90 expiry days and now at day 100, the cutoff is day 10. A password
		// updated on day 9 is expired; one updated on day 10 or later is not, because before is
		// strict.
		if (passwordUpdatedOn.before(validPasswordConfiguredDate)) {
			expired = true;
		}
	} catch (Exception e) {
		throw handleException(e);
	}
	
	LOG.logInfoExiting("isUserPasswordExpired", expired);
	
	return expired;
}

/**
 * Lists active local users whose passwords will expire within the given number of days.
 */
public List<FlxUserDataObject> getUsersNearPasswordExpiration(Integer pDaysPasswordExpiresWithin) {
	String methodName = "getUsersNearPasswordExpiration";
	LOG.logFinerEntering("getUsersNearPasswordExpiration", new Object[] {pDaysPasswordExpiresWithin});
	List<FlxUserDataObject> usersNearPasswordExpiration = new ArrayList<>();
	
	//Getting valid password configured date
	Timestamp validPasswordDate = getValidConfiguredPasswordDate();
	// Example: 90 expiry days and 7 notice days give a window from now minus 90 days to now minus
	// 83 days, and passwords updated inside it expire within the next week. A null argument throws
	// NullPointerException when unboxed, before the try block, so handleException never sees it.
	Timestamp passwordDateForNotification = new Timestamp(validPasswordDate.getTime() + ((long)pDaysPasswordExpiresWithin * 24l * 60l * 60l * 1000l));
	
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("getUsersNearPasswordExpiration")) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		// Filters to rows whose local and active flags are both "Y" and whose update time lies
		// after the cutoff and before the notice date; no ordering is applied.
		PaginatedResponse<FlxUserDataObject> response = dbAccess.getUsersByQueryAndOrderCriteria(FlxUserDBRow.getTableDef().createQueryCriteria()
				.andBefore(FlxUserDBRow.PASSWORDUPDATEDON_INDEX, passwordDateForNotification)
				.andAfter(FlxUserDBRow.PASSWORDUPDATEDON_INDEX, validPasswordDate)
				.andEqual(FlxUserDBRow.LOCALUSER_INDEX, "Y")
				.andEqual(FlxUserDBRow.ISACTIVE_INDEX, "Y"), 
				null, new FlexPageInput(-1, 0));
		
		usersNearPasswordExpiration = response.getItems();
	} catch (Exception e) {
		throw handleException(e);
	}

	LOG.logFinerExiting("getUsersNearPasswordExpiration", usersNearPasswordExpiration.size());
	return usersNearPasswordExpiration;
}

public void requestPasswordReset(String pUsername, String pAppUrl) {
	String methodName = "requestPasswordReset";
	LOG.logInfoEntering("requestPasswordReset", new Object[] {pUsername, pAppUrl});
	
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("requestPasswordReset")) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		UserPasswordResetTokenDBAccess tokenResetDB = new UserPasswordResetTokenDBAccess(transaction);
		
		FlxUserDataObject user = dbAccess.getUserDataObjectByName(pUsername);
		// Unknown, external or null-flagged users produce only an info log, and the method returns
		// normally either way.
		if (user == null || user.getLocalUser() == null || !user.getLocalUser()) {
			LOG.logInfo("requestPasswordReset", "Local user not found for password reset request {0}", new Object[] {pUsername});
		} else {
			// create password reset token
			FlxUserPasswordResetTokenDataObject resetToken = tokenResetDB.createUserPasswordResetToken(user.getUserId());
			// The token is committed before the email is sent, so a failed send leaves the token
			// stored and only logs a severe message. send() reports failure through a non-empty
			// string rather than an exception.
			transaction.commit();

			// send an email
			String error = new PasswordResetEmail(user, resetToken, pAppUrl).send();
			if (FlexCommonUtils.isEmpty(error)) {
				LOG.logInfo("requestPasswordReset", "Password reset email sent successfully");
			} else {
				LOG.logSevere("requestPasswordReset", "Failed sending password reset email: {0}", new Object[] {error});
			}
		}
	} catch (Exception e) {
		throw handleException(e);
	}
	LOG.logInfoExiting("requestPasswordReset");
}

public void resetUserPassword(ResetPasswordInput pInput) {
	String methodName = "resetUserPassword";
	LOG.logInfoEntering("resetUserPassword");
	
	// Input is validated before any transaction opens.
	if (!pInput.isValid()) {
		throw new FlexValidationException("FSEC-41102");
	}
	
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("resetUserPassword")) {
		UserDBAccess userDB = new UserDBAccess(transaction);
		UserPasswordResetTokenDBAccess tokenResetDB = new UserPasswordResetTokenDBAccess(transaction);
		
		// The token is looked up by its decrypted value, and a missing match rejects the request
		// before anything changes.
		FlxUserPasswordResetTokenDataObject resetToken = tokenResetDB.getMatchingResetToken(pInput.getDecryptedToken());
		if (resetToken == null) {
			throw new FlexValidationException("FSEC-41103");
		}
		
		FlxUserDataObject userPatch = new FlxUserDataObject();
		userPatch.setUserId(resetToken.getUserId());
		userPatch.setPassword(pInput.getConfirmPassword());
		// Only the id and password are patched, through the DB layer directly, so this class's
		// patchUser access check does not run. The token is then deleted in the same transaction,
		// so the password change and the token removal commit together.
		userDB.patchUser(userPatch);
		
		tokenResetDB.deleteResetToken(resetToken.getResetTokenId());
		transaction.commit();
	} catch (Exception e) {
		throw handleException(e);
	}
	LOG.logInfoExiting("resetUserPassword");
}

/**
 * Returns the cutoff instant, now minus the configured expiry days; it uses 90 days when the
 * setting is null or not positive.
 */
private Timestamp getValidConfiguredPasswordDate() {
	String methodName = "getConfiguredPasswordExpiryDate";

	Integer expiryDays = FlexPasswordPolicySettings.singleton().getPasswordExpiryDays();
	if (expiryDays == null || expiryDays <= 0) {
		LOG.logWarning(methodName, "Invalid value received for password expiry days {0}. Defaulting to 90.", new Object[] {expiryDays});
		expiryDays = 90;
	}
	
	// The (long) cast makes the multiplication run in long arithmetic: 90 days is 7,776,000,000
	// ms, which would overflow an int.
	Timestamp validPasswordConfiguredDate = new Timestamp(System.currentTimeMillis() - ((long)expiryDays * 24l * 60l * 60l * 1000l));
	return validPasswordConfiguredDate;
}

public void createInternalUserOnStartup() {
	String methodName = "createInternalUserOnStartup";
	// Only SQLException is caught here; other exceptions propagate without passing through
	// handleException.
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		dbAccess.createInternalUserOnStartup();
		transaction.commit();
	} catch (SQLException pE) {
	throw handleException(pE);
	}
}

public long getInternalUserId() {
	String methodName = "getInternalUserId";

	// On the first call, the id is queried and stored in the static field; later calls on any
	// instance return the cached value without opening a transaction. The return statement unboxes
	// the value, so a null from the DB layer would throw there.
	if (INTERNAL_USER_ID == null) {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			UserDBAccess dbAccess = new UserDBAccess(transaction);
			INTERNAL_USER_ID = dbAccess.getInternalUserId();
		} catch (SQLException pE) {
			throw handleException(pE);
		}	
	}
	return INTERNAL_USER_ID;
}

public void inactivateUsersWithNoRecentLoginActivity() {	
	String methodName = "inactivateUsersWithNoRecentLoginActivity";
	// Selection and inactivation are left entirely to UserDBAccess and then committed; no access
	// check is made here.
	try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("inactivateUsersWithNoRecentLoginActivity")) {
		UserDBAccess dbAccess = new UserDBAccess(transaction);
		dbAccess.inactivateUsersWithNoRecentLoginActivity();
		transaction.commit();

	} catch (SQLException pE) {
		throw handleException(pE);
	}
}
}
