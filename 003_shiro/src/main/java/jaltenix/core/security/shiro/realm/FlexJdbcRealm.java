/*
 * Extends Shiro's JdbcRealm to accept both username/password tokens and API tokens. Authentication
 * first rejects locked accounts, using failed-login columns read from the database. API tokens are
 * then resolved by FlexAPITokenAuthenticationInfoResolver, while passwords use the parent's
 * lookup. assertCredentialsMatch then checks token expiry, or the password match and password
 * expiry, and resets or raises the failed-attempt count. Authorization reuses the parent's role
 * lookup, taking the username from FlexShiroSubjectUtils and building permissions with
 * FlexShiroRealmPermissionResolver.
 */
package jaltenix.core.security.shiro.realm;

import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.cache.UserLastTokenAccessCache;
import jaltenix.core.security.exceptions.FlexPasswordExpiredException;
import jaltenix.core.security.exceptions.FlexUserLockedException;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.pojo.UserAccountStatus;
import jaltenix.core.security.shiro.subject.FlexShiroSubjectUtils;
import jaltenix.core.security.shiro.token.FlexAPIToken;
import jaltenix.core.security.shiro.token.FlexAPITokenAuthenticationInfo;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexDateTimeUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.realm.jdbc.JdbcRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.util.JdbcUtils;

public class FlexJdbcRealm extends JdbcRealm {
	
	private static final String CLZ_NAM = FlexJdbcRealm.class.getName();
	private static final FlexLogger  LOG = FlexLogger.getLogger( CLZ_NAM );
	/**
	 * Matches the username case-insensitively and only among active local users; column 1 is the
	 * failure count and column 2 is the last failure time.
	 */
	private static final String userFailedLoginsQuery = "SELECT LOGIN_FAILED_ATTEMPTS, LAST_LOGIN_FAILED_ON FROM ff.FLX_USER WHERE UPPER(USER_NAME) = UPPER(?) AND IS_ACTIVE = 'Y' AND LOCAL_USER='Y'";
	/**
	 * Public so the token resolver can run the same lookup; it binds the username and then the
	 * token hash, and returns the token name and expiry.
	 */
	public static final String tokenAuthenticationQuery = "SELECT UT.TOKEN_NAME, UT.TOKEN_EXPIRATION_DATE " +
		"FROM ff.FLX_USER_TOKEN UT, ff.FLX_USER USR " +
		"WHERE UT.USER_ID = USR.USER_ID " +
	    "AND UPPER(USER_NAME) = UPPER(?) AND USR.IS_ACTIVE = 'Y' AND UT.TOKEN_HASH = ? AND UT.IS_ACTIVE = 'Y'";

	/**
	 * The lock check runs before any credential lookup, so a locked account is refused whatever
	 * its token type. Because that check needs an active local user row, a username without one
	 * fails with UnknownAccountException, even for an API token.
	 */
	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(
			final AuthenticationToken pToken) throws AuthenticationException {
		
		final String methodName = "doGetAuthenticationInfo";
		LOG.logFinerEntering( methodName, new Object[] {pToken} );
		AuthenticationInfo authInfo = null;
		try {
			if (isAccountLocked(pToken)) {
				throw new FlexUserLockedException(pToken.getPrincipal().toString());
			}
			if (pToken instanceof FlexAPIToken) {
				authInfo = doGetFlexAPITokenAuthenticationInfo(pToken);
			} else {
				authInfo = super.doGetAuthenticationInfo(pToken);
			}

		} catch (AuthenticationException ae) {
			// The exception is rethrown unchanged so callers still see the original failure type.
			LOG.logWarning(methodName, "Authentication failed in Local realm for " + pToken + " - " + ae);
			throw ae;
		}
		LOG.logFinerExiting( methodName, authInfo );
		return authInfo;
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(final PrincipalCollection pPrincipals) {
		final String methodName = "doGetAuthorizationInfo";
		LOG.logFinerEntering( methodName, new Object[] {pPrincipals} );
		// The parent loads roles for the principal picked by getAvailablePrincipal; these roles
		// are logged as groups.
		final AuthorizationInfo authorizationInfo = super.doGetAuthorizationInfo(pPrincipals);
		if (authorizationInfo != null) {
			LOG.logInfo(methodName, "Flex groups {0} from [Local] realm", new Object[] {authorizationInfo.getRoles()});
		}
		LOG.logFinerExiting( methodName, authorizationInfo );
		return authorizationInfo;
	}
	
	/**
	 * Widens the inherited method to public so other code can fetch authorization info directly.
	 */
	@Override
	public AuthorizationInfo getAuthorizationInfo(final PrincipalCollection pPrincipals) {
		return super.getAuthorizationInfo(pPrincipals);
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " - (Local)" ;
	}
	
	/**
	 * The parent uses this value as the username in its role query, so the name comes from
	 * FlexShiroSubjectUtils rather than the first principal.
	 */
	protected Object getAvailablePrincipal(final PrincipalCollection principals) {
		final String methodName = "getAvailablePrincipal";
		LOG.logFinerEntering( methodName, new Object[] {principals} );
		final Object primary = FlexShiroSubjectUtils.getUserName(principals);
		LOG.logFinerExiting( methodName, primary );
		return primary;
	}
	
	/**
	 * Permissions for the loaded authorization info are built by FlexShiroRealmPermissionResolver,
	 * which is given this realm.
	 */
	protected Collection<Permission> getPermissions(AuthorizationInfo pAuthorizationInfo) {
		return new FlexShiroRealmPermissionResolver().getPermissions(pAuthorizationInfo, this);
	}
	
	/**
	 * A new resolver is built per call with this realm's data source and name.
	 */
	private FlexAPITokenAuthenticationInfo doGetFlexAPITokenAuthenticationInfo(final AuthenticationToken pToken) {
		return new FlexAPITokenAuthenticationInfoResolver(this.dataSource, this.getName()).getFlexAPITokenAuthenticationInfo(pToken);
	}
	
	@Override
	protected void assertCredentialsMatch(final AuthenticationToken pToken, final AuthenticationInfo pInfo) throws AuthenticationException {
		final String methodName = "assertCredentialsMatch";
		LOG.logFinerEntering( methodName );
		
		// The token path never compares credentials, because the hash was already matched by the
		// database lookup; it only rechecks expiry and last access.
		if(pInfo instanceof FlexAPITokenAuthenticationInfo) {
			FlexAPITokenAuthenticationInfo apiTokenInfo = (FlexAPITokenAuthenticationInfo) pInfo;
			// The cast holds when the info came from doGetAuthenticationInfo for this same token,
			// which yields token info only for a FlexAPIToken.
			FlexAPIToken apiToken = (FlexAPIToken) pToken;
			String userName = apiToken.getUsername();
			
			// Reject expired tokens
			String tokenName = apiTokenInfo.getTokenName();
			Date expiryDate = apiTokenInfo.getTokenExpiry() != null ? new Date(apiTokenInfo.getTokenExpiry().getTime()) : null;
			if (expiryDate != null && FlexDateTimeUtils.inPast(expiryDate)) {
				String msg = "Token [" + tokenName + "] for user [" + userName + "] has expired.";
				throw new IncorrectCredentialsException(msg);
			}
			
			LOG.logFiner(methodName, "Authenticating using {0} token for user {1}", new Object[] {tokenName, userName});
			
			// Check if the token's last access must be updated
			if(!UserLastTokenAccessCache.singleton().isUpdatedTokenLastAccessedOn(apiToken.getTokenHash())) {
				FlexCoreSecurityServicesAPIExecutor.singleton().updateLastAccessedOnTimeAndOrigin(pToken.getPrincipal().toString(), apiToken.getOrigin(), apiToken.getTokenHash());
			}
		}else {
			try {
				// The parent compares the submitted password with the stored credentials and
				// throws IncorrectCredentialsException on a mismatch.
				super.assertCredentialsMatch(pToken, pInfo);
				
				// Expiry is checked only after a successful match, and the failure count is reset
				// only when both checks pass.
				if (isPasswordExpired(pInfo)) {
					throw new FlexPasswordExpiredException(pInfo.getPrincipals().getPrimaryPrincipal());
				} else {
					// Everything is ok, so reset the failed attempt count:
					FlexCoreSecurityServicesAPIExecutor.singleton().resetFailAttemptsAndLastFailedLoginTime(pToken.getPrincipal().toString());
				}
			} catch (AuthenticationException ae) {
				// Credentials not matched or password expired, so increase the failed attempt count:
				if (ae instanceof IncorrectCredentialsException
						|| ae instanceof FlexPasswordExpiredException) {
					// Only a wrong password or an expired password counts as a failed attempt; if
					// this increment makes the account locked, FlexUserLockedException replaces
					// the original exception.
					String userName = pToken.getPrincipal().toString();
					UserAccountStatus usrAccStatus = FlexCoreSecurityServicesAPIExecutor.singleton().increaseFailAttemptsAndReturnTotalFailedAttempts(userName);
					if (usrAccStatus.isLocked()) {
						throw new FlexUserLockedException(userName);
					}
				}
				
				// Any other authentication failure, or a failure that did not lock the account, is
				// rethrown as is.
				throw ae;
			}
		}
		
		LOG.logFinerExiting( methodName );
	}
	
	@Override
	public boolean supports(AuthenticationToken pToken) {
		// Accepts API tokens alongside whatever token class the parent supports; a null token is
		// never supported.
		return pToken != null && (pToken instanceof FlexAPIToken || super.supports(pToken));
	}
	
	/**
	 * Returns a user holding only the failure count and the last failure time. A missing row
	 * throws UnknownAccountException, and a database error is logged and returns a user with those
	 * fields unset.
	 */
	private FlxUserDataObject getUserWithFailedLoginDetails(final String pUserName) {
		
		final String methodName = "getUserWithFailedLoginDetails";
		LOG.logFinerEntering( methodName, new Object[] {pUserName} );
		final FlxUserDataObject user = new FlxUserDataObject();
		
		PreparedStatement ps = null;
        ResultSet rs = null;
        try (Connection conn = this.dataSource.getConnection()) {
	        ps = conn.prepareStatement(userFailedLoginsQuery);
	        ps.setString(1, pUserName);
	        
	        rs = ps.executeQuery();
	
	        // Check the Result Set:
	        if (rs.next()) {
	        	// The numeric count column is read through the FlexIntegerDBColumn helper.
	        	final Integer attempts = FlexIntegerDBColumn.getIntegerValueOfNumeric(rs, 1);
	        	final Timestamp lastLoginFailedOn = rs.getTimestamp(2);
	
	        	user.setLoginFailedAttempts(attempts);
	        	user.setLastLoginFailedOn(lastLoginFailedOn);
	        } else {
	            //No users found matching criteria
	            throw new UnknownAccountException("No account found for user [" + pUserName + "]");
	        }
        } catch (SQLException e) {
			LOG.logWarning(methodName,
					"Failed to retrieve user details in Local realm for " + pUserName + " - " + e, e);
        } finally {
        	JdbcUtils.closeResultSet(rs);
        	JdbcUtils.closeStatement(ps);
        }
		
		LOG.logFinerExiting( methodName, user );
		return user;
			
	}
	
	private boolean isAccountLocked(final AuthenticationToken pToken) {
		final String methodName = "isAccountLocked";
		LOG.logFinerEntering( methodName, new Object[] {pToken} );
		boolean locked = false;
		String userName = null;
		if( pToken instanceof FlexAPIToken) {
			userName = ((FlexAPIToken)pToken).getUsername();
		}else {
			// Any token that is not an API token is cast to UsernamePasswordToken, the parent's
			// supported class.
			userName = ((UsernamePasswordToken)pToken).getUsername();
		}
		final FlxUserDataObject user = getUserWithFailedLoginDetails(userName);
		// UserAccountStatus decides the lock from the failure count and the last failure time.
		locked = new UserAccountStatus(user.getLoginFailedAttempts(), user.getLastLoginFailedOn()).isLocked();
		LOG.logFinerExiting( methodName, Boolean.valueOf(locked) );
		return locked;
	}
	
	/**
	 * Returns <code>true</code> if the password for the account associated with the given {@code AuthenticationInfo} instance has 
	 * successfully matched an user's password, but has already expired. {@code false} otherwise.
	 * 
	 * @param pAuthInfo the user's authentication information.
	 * @return <code>true</code> if the password for the account associated with the given {@code AuthenticationInfo} instance has 
	 * successfully matched an user's password, but has already expired. {@code false} otherwise.
	 */
	private boolean isPasswordExpired(final AuthenticationInfo pAuthInfo) {
		final String methodName = "isPasswordExpired";
		boolean passwordExpired = false;
		
		if (pAuthInfo != null && pAuthInfo.getPrincipals() != null) {
			Object primaryPrincipal = pAuthInfo.getPrincipals().getPrimaryPrincipal();
			// Only a String principal is checked through UserAPI; any other type is logged and
			// treated as not expired.
			if (primaryPrincipal instanceof String) {
				passwordExpired = (new UserAPI()).isUserPasswordExpired((String) primaryPrincipal);
			} else {
				LOG.logWarning("isPasswordExpired", "Received unknown primary principal type in password check: {0} - {1}", new Object[] {primaryPrincipal, primaryPrincipal != null ? primaryPrincipal.getClass().getName() : null});
			}
		} else {
			// Missing info or principals are logged and treated as not expired.
			LOG.logWarning("isPasswordExpired", "Received nullish authInfo checking for expired password");
		}
		
		return passwordExpired;
	}
}
