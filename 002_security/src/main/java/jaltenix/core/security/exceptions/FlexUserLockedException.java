package jaltenix.core.security.exceptions;

import org.apache.shiro.authc.AuthenticationException;

/**
 * The account is locked after too many failed logins. An AuthenticationException, so Shiro passes it
 * through to the caller unwrapped.
 */
public class FlexUserLockedException extends AuthenticationException {
	private static final long serialVersionUID = 1L;

	public FlexUserLockedException(String pUserName) {
		// The name goes in as given, so null shows as "null".
		super("User account [" + pUserName + "] is locked.");
	}
}
