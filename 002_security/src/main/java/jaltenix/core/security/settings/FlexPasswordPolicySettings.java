/*
 * Reads the password policy from a database-backed property set named PASSWORD_POLICY through one
 * shared instance. The properties are loaded lazily on the first getter call and then reused by
 * every getter. Each getter passes its key and a built-in fallback, except the strength getter,
 * which turns a configured enum name into a score.
 */
package jaltenix.core.security.settings;

import jaltenix.core.security.enums.PasswordStrengthEnum;
import jaltenix.ff.common.core.properties.FlexProperties;
import jaltenix.ff.common.core.properties.PropertiesLoaderType;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.MissingResourceException;

public class FlexPasswordPolicySettings {
	public static final String PASSWORD_POLICY_PROPERTIES_NAME = "PASSWORD_POLICY";

	public static final String MINIMUM_PASSWORD_STRENGTH = "MINIMUM_PASSWORD_STRENGTH";

	public static final String MINIMUM_PASSWORD_LENGTH = "MINIMUM_PASSWORD_LENGTH";

	public static final String MINIMUM_NUMBER_OF_SPECIAL_CHARACTERS =
		"MINIMUM_NUMBER_OF_SPECIAL_CHARACTERS";

	public static final String MINIMUM_NUMBER_OF_UPPERCASE_LETTERS =
		"MINIMUM_NUMBER_OF_UPPERCASE_LETTERS";

	public static final String MINIMUM_NUMBER_OF_DIGITS = "MINIMUM_NUMBER_OF_DIGITS";

	public static final String DISALLOW_USERNAME_FIRSTNAME_LASTNAME =
		"DISALLOW_USERNAME_FIRSTNAME_LASTNAME";

	public static final String PASSWORD_HISTORY_COUNT = "PASSWORD_HISTORY_COUNT";

	public static final String PASSWORD_EXPIRY_DAYS = "PASSWORD_EXPIRY_DAYS";

	public static final String UPCOMING_EXPIRED_PASSWORD_NOTIFICATION_DAYS =
		"UPCOMING_EXPIRED_PASSWORD_NOTIFICATION_DAYS";

	/**
	 * Stays null until getProperties first runs.
	 */
	private FlexProperties mProperties = null;

	private static final FlexPasswordPolicySettings sSingleton = new FlexPasswordPolicySettings();

	private FlexPasswordPolicySettings() {
		// empty constructor
	}

	public static FlexPasswordPolicySettings singleton() {
		return sSingleton;
	}

	/**
	 * This method will get the properties object for Password policy, creating a singleton object
	 * if one doesn't exist
	 *
	 * @return FlexProperties
	 */
	private synchronized FlexProperties getProperties() {
		// The method is synchronized, so concurrent first calls still create only one
		// FlexProperties.
		if (mProperties == null) {
			mProperties = new FlexProperties(PASSWORD_POLICY_PROPERTIES_NAME, PropertiesLoaderType.DATABASE);
		}

		return mProperties;
	}

	/**
	 * Returns the string value associated with pKey without raising an exception if no such property
	 * exists
	 *
	 * @param pKey
	 * @return String value associated with pKey in the underlying properties object
	 */
	private String getSafely(String pKey) {
		try {
			return getProperties().getString(pKey);
		} catch (MissingResourceException e) {
			// A missing key is reported as an empty string, which getMinimumPasswordStrength
			// treats as no minimum.
			return "";
		}
	}

	public Integer getMinimumPasswordStrength() {
		Integer minScore = null;

		String strength = getSafely(MINIMUM_PASSWORD_STRENGTH);
		if (FlexCommonUtils.isNotEmpty(strength)) {
			// The stored value must exactly match a PasswordStrengthEnum constant name, or valueOf
			// throws IllegalArgumentException.
			minScore = PasswordStrengthEnum.valueOf(strength).getScore();
		}

		// Null means no minimum strength is configured.
		return minScore;
	}

	public Integer getMinimumPasswordLength() {
		// Falls back to 8 characters when the key is not set.
		return getProperties().getInteger(MINIMUM_PASSWORD_LENGTH, 8);
	}

	public Integer getMinimumNumberOfSpecialCharacters() {
		return getProperties().getInteger(MINIMUM_NUMBER_OF_SPECIAL_CHARACTERS, 1);
	}

	public Integer getMinimumNumberOfUppercaseLetters() {
		return getProperties().getInteger(MINIMUM_NUMBER_OF_UPPERCASE_LETTERS, 1);
	}

	public Integer getMinimumNumberOfDigits() {
		return getProperties().getInteger(MINIMUM_NUMBER_OF_DIGITS, 1);
	}

	public boolean isDisallowUsernameOrFirstNameOrLastName() {
		// Only "true", in any letter case, gives true, so any other stored text turns the check
		// off. The fallback is "true".
		return Boolean.parseBoolean(
			getProperties().getString(DISALLOW_USERNAME_FIRSTNAME_LASTNAME, "true"));
	}

	/**
	 * Number of times user cannot use old password for.
	 */
	public Integer getPasswordHistoryCount() {
		// Falls back to remembering the last 5 passwords.
		return getProperties().getInteger(PASSWORD_HISTORY_COUNT, 5);
	}

	public Integer getPasswordExpiryDays() {
		// Falls back to 90 days.
		return getProperties().getInteger(PASSWORD_EXPIRY_DAYS, 90);
	}

	public Integer getPasswordExpirationNotificationDays() {
		// Falls back to warning 7 days before expiry.
		return getProperties().getInteger(UPCOMING_EXPIRED_PASSWORD_NOTIFICATION_DAYS, 7);
	}

}
