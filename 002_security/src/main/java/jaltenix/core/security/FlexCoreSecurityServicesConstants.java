/*
 * Holds shared constant values for the security services: sequence names, the internal user name,
 * password masking, realm class and display names, lockout message templates, two-factor defaults
 * and the security object types used in access checks. All members are static final and the class
 * has no behaviour of its own.
 */
package jaltenix.core.security;

import jaltenix.core.security.twofactorauth.qr.HashingAlgorithm;
import jaltenix.core.services.security.FlexSecurityObjectType;

import java.util.regex.Pattern;

public class FlexCoreSecurityServicesConstants {
	public static final String CONFIGURATION_SEQ_NAME = "CONFIGURATION_SEQ";

	/**
	 * The value is the constant's full name, including its _NAME suffix, so any lookup must use
	 * this exact string.
	 */
	public static final String PW_RESET_TOKEN_SEQ_NAME = "PW_RESET_TOKEN_SEQ_NAME";

	// Constant that represents the internal user. This is mostly to represent a
	// system user which cannot otherwise be
	// mapped to an existing FlexDeploy user
	public static final String FLEX_INTERNAL_USER_NAME = "flex_internal_user";

	// The calling user context
	public static final String CONTEXT_USER_NAME = "CONTEXT_USER_NAME";

	// Password mask
	public static final Pattern ENCRYPTED_MASK_PATTERN = Pattern.compile("^\\*+$");
	/**
	 * Six asterisks, which ENCRYPTED_MASK_PATTERN matches, since that pattern accepts any
	 * non-empty run made only of asterisks; an empty string or a value with any other character
	 * does not match.
	 */
	public static final String ENCRYPTED_DISPLAY_VALUE = "******";

	public static final String LDAP_SHIRO_REALM_CLASS = "jaltenix.core.security.shiro.realm.FlexLDAPRealm";
	public static final String JDBC_SHIRO_REALM_CLASS = "jaltenix.core.security.shiro.realm.FlexJdbcRealm";
	public static final String SSO_REALM_CLASS = "jaltenix.core.security.shiro.realm.FlexSSORealm";
	public static final String JDBC_REALM_NAME = "fdRealm";
	public static final String SSO_REALM_NAME = "fdSSO";

	public static final String SSO_REALM_DESCRIPTION = "FlexDeploy single sign-on realm";
	public static final String SSO_AZURE_OPEN_ID_CONFIG_DESCRIPTION = "Azure OpenID Connect single sign-on realm";
	public static final String SSO_AZURE_SAML_CONFIG_DESCRIPTION = "Azure SAML 2.0 single sign-on realm";
	public static final String SSO_OKTA_OPEN_ID_CONFIG_DESCRIPTION = "Okta OpenID Connect single sign-on realm";
	public static final String SSO_OKTA_SAML_CONFIG_DESCRIPTION = "Okta SAML 2.0 single sign-on realm";
	public static final String SSO_SAML_CONFIG_DESCRIPTION = "SAML 2.0 single sign-on realm";
	public static final String SSO_OPEN_ID_CONFIG_DESCRIPTION = "OpenID Connect single sign-on realm";


	public static final String USER_LOCKED_ERROR_MESSAGE = "Your account has been locked due to %d failed attempts. Please contact your FlexDeploy Administrator to unlock.";
	/**
	 * Format templates with %d placeholders: the first takes the failed-attempt count, and the
	 * second also takes the remaining lock minutes, e.g. 5 and 15 give "locked due to 5 failed
	 * attempts. Try again in 15 minutes".
	 */
	public static final String USER_LOCKED_WITH_UNLOCK_DURATION_ERROR_MESSAGE = "Your account has been locked due to %d failed attempts. Try again in %d minutes or contact your FlexDeploy Administrator to unlock.";
	/**
	 * 43200 minutes is 720 hours, or 30 days.
	 */
	public static final long DEFAULT_TWO_FACTOR_AUTH_REMEMBER_DEVICE_MINUTES = 43200L;
	public static final int DEFAULT_TWO_FACTOR_AUTH_DIGITS = 6;
	public static final int DEFAULT_TWO_FACTOR_AUTH_PERIOD = 30;
	public static final HashingAlgorithm DEFAULT_TWO_FACTOR_AUTH_HASHING_ALGORITHM = HashingAlgorithm.SHA1;

	//security object types
	public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_USER 		   = new FlexSecurityObjectType("USER", "User", "");
	public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_GROUP 		   = new FlexSecurityObjectType("GROUP", "Group", "");
	public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_REALM  		   = new FlexSecurityObjectType("REALM", "Realm", "");
	/**
	 * Each type is built from a code, a display name and an empty third argument;
	 * UserLoginAttemptsAPI checks read access against this one before returning or streaming login
	 * attempts.
	 */
	public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_LOGIN_ATTEMPTS = new FlexSecurityObjectType("LOGIN_ATTEMPTS", "Login Attempts", "");
}
