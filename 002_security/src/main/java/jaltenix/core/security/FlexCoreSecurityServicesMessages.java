/*
 * Collects the message codes the security services use to report errors. Each code is a string of
 * the form FSEC- followed by a number, and its text lives in the bundle named by MESSAGES_BUNDLE.
 * The constants are grouped by number range, and the names suggest these areas: user, realm and
 * password rules, REST input checks, checks on other users' data, credentials, two-factor
 * authentication and password-reset email.
 */
package jaltenix.core.security;

public class FlexCoreSecurityServicesMessages {

	/**
	 * The bundle with the texts of these codes.
	 */
	public static final String MESSAGES_BUNDLE = "jaltenix.core.security.FlexCoreSecurityServicesBundle";

	/**
	 * The 065xx codes are not in numeric order (06510 comes before 06509) and skip numbers. Check
	 * the whole list before adding a code, because two constants with the same code would show the
	 * same text.
	 */
	public static final String EXC_USER_ALREADY_EXIST = "FSEC-06503";
	public static final String EXC_MISSING_REALM_ATTRIBUTES = "FSEC-06507";
	public static final String EXC_INVALID_USER_SEARCH_FILTER = "FSEC-06510";
	public static final String EXC_USER_NAME_UPDATE_NOT_ALLOWED = "FSEC-06509";
	public static final String EXC_EMAIL_DOES_NOT_MEET_POLICY = "FSEC-06512";
	public static final String EXC_INVALID_REALM_ID = "FSEC-06516";
	public static final String EXC_ALL_REALMS_REQUIRED_FOR_REORDERING = "FSEC-06517";
	public static final String EXC_MUTATING_JDBC_REALM_NOT_ALLOWED = "FSEC-06518";
	public static final String EXC_REALMCLASS_CHANGE_NOT_ALLOWED = "FSEC-06519";
	public static final String EXC_REALM_TIMEOUTS_MUST_BE_POSITIVE = "FSEC-06520";
	public static final String EXC_SSO_REALM_DELETE_NOT_ALLOWED = "FSEC-06521";
	public static final String EXC_MUTATING_SSO_REALM_NAME_NOT_ALLOWED = "FSEC-06522";
	/**
	 * The five password-policy codes split a rejected password by rule (length, uppercase, digit,
	 * special character, disallowed content), so each failure can get its own text; history and
	 * overall strength have their own codes further down.
	 */
	public static final String EXC_PASSWORD_DOES_NOT_MEET_POLICY_LENGTH = "FSEC-06523";
	public static final String EXC_PASSWORD_DOES_NOT_MEET_POLICY_UPPERCASE = "FSEC-06524";
	public static final String EXC_PASSWORD_DOES_NOT_MEET_POLICY_DIGIT = "FSEC-06525";
	public static final String EXC_PASSWORD_DOES_NOT_MEET_POLICY_SPECIALCHARACTER = "FSEC-06526";
	public static final String EXC_PASSWORD_DOES_NOT_MEET_POLICY_DISALLOW = "FSEC-06527";
	public static final String EXC_USER_CREATE_UPDATE_ACCESS_VIOLATION = "FSEC-06528";
	public static final String EXC_CREATE_UPDATE_DELETE_REALM_GROUP_NOT_ALLOWED = "FSEC-06529";
	public static final String EXC_INVALID_SYSTEM_PASSWORD = "FSEC-06531";
	public static final String EXC_USER_CANNOT_UNLOCK_OWN_ACCOUNT = "FSEC-06533";
	public static final String EXC_PASSWORD_DOES_NOT_MEET_HISTORY_REQUIREMENTS = "FSEC-06534";
	public static final String EXC_PASSWORD_RESET_NOT_VALID_FOR_EXTERNAL_USERS = "FSEC-06535";
	public static final String EXC_APPLICATION_OWNER_CANNOT_BE_UPDATED = "FSEC-06536";
	public static final String EXC_REST_USER_CANNOT_MODIFY_USERNAME = "FSEC-06537";
	public static final String EXC_PASSWORD_DOES_NOT_MEET_POLICY_STRENGTH = "FSEC-06538";
	
	/**
	 * The 255xx codes are named for REST calls that pass an unknown group, attribute or user name,
	 * or that try to change assigned groups.
	 */
	public static final String EXC_REST_INVALID_GROUP_ID = "FSEC-25500";
	public static final String EXC_REST_INVALID_ATTRIBUTE_ID = "FSEC-25503";
	public static final String EXC_REST_USER_CANNOT_MODIFY_ASSIGNED_GROUPS = "FSEC-25504";
	public static final String EXC_REST_INVALID_GROUP_NAME = "FSEC-25505";
	public static final String EXC_REST_INVALID_USER_NAME = "FSEC-25506";

	/**
	 * These three codes are named for attempts to change data that belongs to another user.
	 */
	public static final String EXC_CANNOT_UPDATE_RECENTLY_ACCESSED_OF_ANOTHER_USER = "FSEC-26000";
	public static final String EXC_USER_PREF_USER_ID_DOES_NOT_MATCH = "FSEC-26200";
	public static final String EXC_CANNOT_UPDATE_USER_TOKEN_OF_ANOTHER_USER = "FSEC-26400";

	public static final String EXC_CREDENTIAL_NOT_FOUND = "FSEC-30062";

	public static final String EXC_MUST_BE_ADMIN_TO_PERFORM_TASK = "FSEC-98534";

	/**
	 * The 377xx codes are named for two-factor authentication settings and devices, including QR
	 * code generation.
	 */
	public static final String EXC_AUTH_DIGITS_INVALID = "FSEC-37700";
	public static final String EXC_AUTH_PERIOD_INVALID = "FSEC-37701";
	public static final String EXC_AUTH_SMTP_EMAIL_CONFIGURATION_INVALID = "FSEC-37702";
	public static final String EXC_CAN_NOT_DELETE_USER_AUTH_DEVICE_OWNED_BY_OTHER = "FSEC-37703";
	public static final String EXC_AUTH_NOT_SUPPORTED = "FSEC-37704";
	public static final String EXC_QR_CODE_GENERATION_FAILED = "FSEC-37705";

	/**
	 * The 411xx codes are named for the password-reset flow and the email it sends; 41201 is named
	 * for a failed connection to the application.
	 */
	public static final String EXC_CANNOT_SEND_EMAIL_DUE_TO_INCOMPLETE_CONFIG = "FSEC-41101";
	public static final String EXC_INVALID_RESET_PASSWORD_INPUT = "FSEC-41102";
	public static final String EXC_INVALID_RESET_PASSWORD_TOKEN = "FSEC-41103";
	public static final String EXC_CANNOT_SEND_EMAIL_DUE_TO_MISSING_BASE_URL = "FSEC-41104";
	public static final String EXC_CANNOT_CONNECT_TO_JALTENIX_APP = "FSEC-41201";

}
