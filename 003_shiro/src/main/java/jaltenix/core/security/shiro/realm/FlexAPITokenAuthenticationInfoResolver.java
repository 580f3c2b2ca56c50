/*
 * Resolves authentication info for an API token by looking up the token's hash and username in the
 * database. It rejects expired tokens and records the token's last access unless the access cache
 * says it is already recorded. It returns info carrying the token name and expiry. An instance is
 * built with a data source and realm name, and then getFlexAPITokenAuthenticationInfo is called
 * for each token.
 */
package jaltenix.core.security.shiro.realm;

import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.cache.UserLastTokenAccessCache;
import jaltenix.core.security.shiro.token.FlexAPIToken;
import jaltenix.core.security.shiro.token.FlexAPITokenAuthenticationInfo;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexDateTimeUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.util.JdbcUtils;

/**
 * Helper class to retrieve authentication info when a FlexAPIToken is used
 */
public class FlexAPITokenAuthenticationInfoResolver {
	
	private static final String CLZ_NAM = FlexAPITokenAuthenticationInfoResolver.class.getName();
	private static final FlexLogger  LOG = FlexLogger.getLogger( CLZ_NAM );
	
	/**
	 * Constructor
	 * Takes both the dataSource and the realm name of the realm for which the authentication info must be retrieved for
	 * @param pDataSource
	 * @param pRealmName
	 */
	public FlexAPITokenAuthenticationInfoResolver(DataSource pDataSource, String pRealmName) {
		this.dataSource = pDataSource;
		this.realmName = pRealmName;
	}
	
	/**
	 * Retrieve the Authentication Info when a Flex API Token is used.
	 * Will throw credential exceptions via auth token query.
	 * @param pToken
	 * @return
	 */
	public FlexAPITokenAuthenticationInfo getFlexAPITokenAuthenticationInfo(AuthenticationToken pToken) {
		String methodName = "getFlexAPITokenAuthenticationInfo";
		LOG.logFinerEntering(methodName);

		FlexAPITokenAuthenticationInfo authInfo = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Only the connection is in try-with-resources; the statement and result set are closed in
		// the finally block.
		try (Connection conn = this.dataSource.getConnection()) {
			// The cast assumes the caller passes a FlexAPIToken; FlexJdbcRealm calls this only
			// after an instanceof check.
			FlexAPIToken apiToken = (FlexAPIToken) pToken;
			String apiTokenHash = apiToken.getTokenHash();
			String username = apiToken.getUsername();
			// The query is shared with FlexJdbcRealm: parameter 1 is the username, compared
			// case-insensitively, and parameter 2 is the token hash; only active tokens of active
			// users match.
			ps = conn.prepareStatement(FlexJdbcRealm.tokenAuthenticationQuery);
			ps.setString(1, username);
			ps.setString(2, apiTokenHash);

			rs = ps.executeQuery();

			// Only the first matching row is read.
			if (rs.next()) {
				String tokenName = rs.getString(1);
				Timestamp tokenExpiry = rs.getTimestamp(2);
				// A null expiry column leaves expiryDate null, so the token is treated as never
				// expiring.
				Date expiryDate = tokenExpiry != null ? new Date(tokenExpiry.getTime()) : null;

				// Expired token is a credential issue, not an account existence issue.
				if (expiryDate != null && FlexDateTimeUtils.inPast(expiryDate)) {
					String msg = "Token [" + tokenName + "] for user [" + username + "] has expired.";
					throw new IncorrectCredentialsException(msg);
				}

				LOG.logFiner(methodName, "Authenticating using {0} token for user {1}",
						new Object[] { tokenName, username });

				// The cache decides whether the last-access time and origin still need writing, so
				// not every request writes them.
				if (!UserLastTokenAccessCache.singleton().isUpdatedTokenLastAccessedOn(apiTokenHash)) {
					FlexCoreSecurityServicesAPIExecutor.singleton().updateLastAccessedOnTimeAndOrigin(username,
							apiToken.getOrigin(), apiTokenHash);
				}

				authInfo = new FlexAPITokenAuthenticationInfo(username, apiTokenHash, this.realmName);
				authInfo.setTokenName(tokenName);
				authInfo.setTokenExpiry(tokenExpiry);
			} else {
				// No row covers an unknown user, an inactive user or token, and a wrong hash
				// alike.
				throw new UnknownAccountException("No account found for user [" + apiToken.getUsername() + "]");
			}
		} catch (SQLException e) {
			// A database error is only logged, so the method returns null; Shiro's own exceptions
			// thrown above are not caught here and reach the caller.
			LOG.logWarning(methodName,
					"Failed to retrieve token details in realm [" + this.realmName + " for " + pToken + " - " + e, e);
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
		}
		LOG.logFinerExiting(methodName);
		return authInfo;
	}
	
	private final DataSource dataSource;
	private final String realmName;
}
