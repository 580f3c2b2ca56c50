package jaltenix.core.security.exceptions;

import org.apache.shiro.authc.AuthenticationException;

/**
 * The password matched but is older than the password policy allows.
 */
public class FlexPasswordExpiredException extends AuthenticationException {
	private static final long serialVersionUID = 1L;

	public FlexPasswordExpiredException(Object pPrincipal) {
		// The principal goes in through string concatenation, so null shows as "null".
		super("Password of user [" + pPrincipal + "] has expired.");
	}
}
