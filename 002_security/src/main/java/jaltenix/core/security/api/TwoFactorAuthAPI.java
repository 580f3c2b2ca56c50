/*
 * Stores per user a shared secret, a hashed single-use recovery code and remembered devices, and
 * checks login codes against them. Enabling happens inside isValidCode: a correct code for a
 * secret supplied with the input saves that secret, after which isTwoFactorAuthEnabled reports
 * true. disableTwoFactorAuth clears the secret, the recovery code and the current user's devices.
 * sendBackupCode stores the hash of a new recovery code and then emails the plain code. Every
 * method runs in its own transaction, writes lock the user row first and commit only on success,
 * and errors go through handleException.
 */
package jaltenix.core.security.api;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.FlexCoreSecurityServicesMessages;
import jaltenix.core.security.jdbc.UserDBAccess;
import jaltenix.core.security.jdbc.entities.FlxTwoFactorAuthDeviceDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.pojo.FlxTwoFactorAuthDeviceDataObject;
import jaltenix.core.security.pojo.TwoFactorAuthInput;
import jaltenix.core.security.twofactorauth.FlexTotp;
import jaltenix.core.security.utils.FlexTokenCipher;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Two-factor authentication: a user who has a shared secret must give, after the password, the
 * one-time code of an authenticator app, or a recovery code sent by email, unless the device was
 * remembered.
 */
public class TwoFactorAuthAPI extends FlexCoreSecurityServicesAPI {
	private static final String CLZ_NAM = TwoFactorAuthAPI.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	/**
	 * One shared SecureRandom draws the recovery codes.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	public boolean isTwoFactorAuthEnabled(String pUserName) {
		final String methodName = "isTwoFactorAuthEnabled";
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			FlxUserDBRow row = new UserDBAccess(transaction).getUserDBRowByName(pUserName);
			// A user counts as enabled only by having a stored secret; an unknown name gives false
			// rather than an error.
			return row != null && row.getTwoFactorAuthSecret() != null;
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * Whether the user remembered this device (same fingerprint and identification) and the time
	 * has not run out.
	 */
	public boolean isRememberedDevice(String pUserName, FlxTwoFactorAuthDeviceDataObject pDevice) {
		final String methodName = "isRememberedDevice";
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			FlexDBQueryCriteria criteria = FlxTwoFactorAuthDeviceDBRow.getTableDef().createQueryCriteria();
			// The user id is taken from the device object, while pUserName appears only in the
			// log.
			criteria.andEqual(FlxTwoFactorAuthDeviceDBRow.USERID_INDEX, pDevice.getUserId());
			criteria.andEqual(FlxTwoFactorAuthDeviceDBRow.FINGERPRINT_INDEX, pDevice.getFingerprint());
			criteria.andEqual(FlxTwoFactorAuthDeviceDBRow.DEVICEIDENTIFICATION_INDEX, pDevice.getDeviceIdentification());
			// Only rows whose remembered-until time lies after now match, so expired devices count
			// as not remembered without being deleted.
			criteria.andAfter(FlxTwoFactorAuthDeviceDBRow.REMEMBEREDUNTIL_INDEX, now());
			// The fingerprint test comes first, so a device without one is never remembered and no
			// query runs for it.
			boolean remembered = pDevice.getFingerprint() != null && FlxTwoFactorAuthDeviceDBRow.getTableDef().selectOne(transaction, criteria) != null;
			LOG.logFine(methodName, "Device of {0} remembered: {1}", pUserName, remembered);
			return remembered;
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * Checks the code against the user's shared secret, or the secret given with the input for a
	 * user who has none yet (which then becomes the user's), or the user's recovery code (used
	 * once). On success the device is remembered if asked.
	 */
	public boolean isValidCode(TwoFactorAuthInput pInput) {
		final String methodName = "isValidCode";
		LOG.logInfoEntering(methodName, pInput.getUsername());
		boolean valid = false;
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			FlxUserDBRow row = new UserDBAccess(transaction).getUserDBRowByName(pInput.getUsername());
			// An unknown user or an empty code leaves valid false and writes nothing.
			if (row != null && FlexCommonUtils.isNotEmpty(pInput.getAuthCode())) {
				// The row is read again for update so that concurrent checks for the same user
				// wait, and a recovery code can be consumed only once.
				row = FlxUserDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, row.getUserId());
				// A stored secret always wins; the secret in the input is used only while the user
				// has none.
				String secret = row.getTwoFactorAuthSecret() != null ? row.getTwoFactorAuthSecret() : pInput.getSharedSecretKey();
				// The recovery code is tried before the one-time code and is compared by hash,
				// since only its hash is stored; a match clears it.
				if (row.getRecoveryCode() != null && row.getRecoveryCode().equals(FlexTokenCipher.hash(pInput.getAuthCode()))) {
					row.setRecoveryCode(null);
					valid = true;
				} else if (secret != null && FlexTotp.isValidCode(secret, pInput.getAuthCode())) {
					// For a user without a secret, this saves the input secret, which turns
					// two-factor authentication on.
					row.setTwoFactorAuthSecret(secret);
					valid = true;
				}
				if (valid) {
					row.update(transaction);
					if (Boolean.TRUE.equals(pInput.getRememberDevice()) && pInput.getDevice() != null) {
						FlxTwoFactorAuthDeviceDBRow device = FlxTwoFactorAuthDeviceDBRow.getTableDef().createNewRow(transaction);
						device.setUserId(row.getUserId());
						device.setFingerprint(pInput.getDevice().getFingerprint());
						device.setDeviceIdentification(pInput.getDevice().getDeviceIdentification());
						// Minutes become milliseconds in long arithmetic (60L), so the product
						// cannot overflow int; a value of 60 would give 3,600,000 ms past now.
						device.setRememberedUntil(new Timestamp(System.currentTimeMillis()
								+ FlexCoreSecurityServicesConstants.DEFAULT_TWO_FACTOR_AUTH_REMEMBER_DEVICE_MINUTES * 60L * 1000L));
						device.insert(transaction);
					}
					// Without a commit, as on an invalid code, the transaction rolls back on
					// close.
					transaction.commit();
				}
			}
		} catch (Exception e) {
			throw handleException(e);
		}
		LOG.logInfoExiting(methodName, valid);
		return valid;
	}

	/**
	 * Emails the user a new recovery code, usable once in place of a one-time code.
	 */
	public void sendBackupCode(String pUserName) {
		final String methodName = "sendBackupCode";
		LOG.logInfoEntering(methodName, pUserName);
		// The mail settings are checked before any code is made or stored.
		if (!FlexSettingsProviderFactory.getInstance().isOutgoingEmailConfigurationValid()) {
			throw new FlexValidationException(FlexCoreSecurityServicesMessages.EXC_AUTH_SMTP_EMAIL_CONFIGURATION_INVALID);
		}
		// nextInt(100_000_000) gives 0 to 99,999,999, and %08d pads it to eight digits, so 42
		// becomes "00000042".
		String code = String.format("%08d", RANDOM.nextInt(100_000_000));
		String email;
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			FlxUserDBRow row = new UserDBAccess(transaction).getUserDBRowByName(pUserName);
			if (row == null) {
				throw new FlexRowNotFoundException(pUserName, "User");
			}
			row = FlxUserDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, row.getUserId());
			// Only the hash is stored, and a new code replaces any earlier one.
			row.setRecoveryCode(FlexTokenCipher.hash(code));
			row.update(transaction);
			transaction.commit();
			email = row.getEmail();
		} catch (Exception e) {
			throw handleException(e);
		}
		// The email is sent after the commit and outside the transaction. The stored code
		// therefore stays in place even when sending fails, and the exception below reports the
		// failure.
		String error = FlexEmail.send(email, "Recovery code", "Your recovery code is " + code + ". It can be used once to log in.\n");
		if (error != null) {
			throw new FlexAPIException(FlexCoreSecurityServicesMessages.EXC_AUTH_SMTP_EMAIL_CONFIGURATION_INVALID);
		}
		LOG.logInfoExiting(methodName);
	}

	public void removeUserRecoveryCode(Long pUserId) {
		final String methodName = "removeUserRecoveryCode";
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			// Acts on whatever user id is given, not only the current user's.
			FlxUserDBRow row = FlxUserDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, pUserId);
			row.setRecoveryCode(null);
			row.update(transaction);
			transaction.commit();
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * Turns two-factor authentication off for the current user, forgetting the remembered devices.
	 */
	public void disableTwoFactorAuth() {
		final String methodName = "disableTwoFactorAuth";
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction(methodName)) {
			// The user comes from the request context, so this always acts on the logged-in user.
			FlxUserDBRow row = FlxUserDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, currentUserId());
			row.setTwoFactorAuthSecret(null);
			row.setRecoveryCode(null);
			row.update(transaction);
			// Devices are deleted in the same transaction, so the secret and the remembered
			// devices go away together or not at all.
			for (FlxTwoFactorAuthDeviceDBRow device : getDeviceRows(transaction)) {
				device.delete(transaction);
			}
			transaction.commit();
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	/**
	 * The current user's remembered devices.
	 */
	public List<FlxTwoFactorAuthDeviceDataObject> getUserDevices() {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("getUserDevices")) {
			List<FlxTwoFactorAuthDeviceDataObject> result = new ArrayList<>();
			for (FlxTwoFactorAuthDeviceDBRow row : getDeviceRows(transaction)) {
				result.add(row.toDataObject());
			}
			return result;
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	public void deleteUserDevice(Long pDeviceId) {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("deleteUserDevice")) {
			FlxTwoFactorAuthDeviceDBRow row = FlxTwoFactorAuthDeviceDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, pDeviceId);
			// A device owned by another user is refused before anything is removed, and the
			// uncommitted transaction rolls back.
			if (!row.getUserId().equals(currentUserId())) {
				throw new FlexValidationException(FlexCoreSecurityServicesMessages.EXC_CAN_NOT_DELETE_USER_AUTH_DEVICE_OWNED_BY_OTHER);
			}
			row.delete(transaction);
			transaction.commit();
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	private List<FlxTwoFactorAuthDeviceDBRow> getDeviceRows(FlexCoreSecurityServicesTransaction pTransaction) throws SQLException {
		FlexDBQueryCriteria criteria = FlxTwoFactorAuthDeviceDBRow.getTableDef().createQueryCriteria();
		// Filtering by the context user limits both listing and bulk deletion to the caller's own
		// devices.
		criteria.andEqual(FlxTwoFactorAuthDeviceDBRow.USERID_INDEX, currentUserId());
		return FlxTwoFactorAuthDeviceDBRow.getTableDef().selectAll(pTransaction, criteria);
	}

	private static Long currentUserId() {
		return FlexContext.singleton().getUserProfile().getUserInternalId();
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}
}
