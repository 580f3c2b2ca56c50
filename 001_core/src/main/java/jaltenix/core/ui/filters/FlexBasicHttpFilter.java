/*
 * Authenticates REST clients and websocket connections with HTTP Basic credentials. It leaves out
 * calls from the "next" UI. `isEnabled` picks the requests it handles, and `createToken` builds
 * the Shiro token. For websocket basic requests, the credentials come from a base64
 * "user:password" query value instead of the Authorization header. Every credential pair is first
 * looked up as an API token: a match gives a `FlexAPIToken`, otherwise a plain username/password
 * token is used. After authentication, both success and failure go through `recordLoginAttempt`,
 * which stores the source, IP, time and status of the attempt.
 */
package jaltenix.core.ui.filters;

import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.enums.LoginSourceEnum;
import jaltenix.core.security.enums.LoginStatusEnum;
import jaltenix.core.security.enums.LoginTwoFactorTypeEnum;
import jaltenix.core.security.jdbc.generated.queries.user.FlxUserByUserTokenQueryResultRow;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;
import jaltenix.core.security.shiro.token.FlexAPIToken;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.BasicHttpAuthenticationFilter;

public class FlexBasicHttpFilter extends BasicHttpAuthenticationFilter {

	private static final String CLZ_NAM=FlexBasicHttpFilter.class.getName();
	private static final FlexLogger LOG=FlexLogger.getLogger(CLZ_NAM);

	@Override
	protected boolean isLoginAttempt(ServletRequest request, ServletResponse response) {
		/* a websocket request carrying basic auth is always a login attempt */
		if(FlexFilterUtils.isWebsocketBasicRequest(request)) return true;
		// Other requests count as login attempts only when the parent finds a Basic Authorization
		// header.
		return super.isLoginAttempt(request, response);
	}
	@Override
	protected boolean onLoginSuccess(AuthenticationToken pToken, Subject pSubject,
			ServletRequest pRequest, ServletResponse pResponse) throws Exception {
		// Passing the subject marks the attempt SUCCESS and lets the realm name be read from its
		// principals.
		recordLoginAttempt(pToken, pSubject, pRequest);
		return super.onLoginSuccess(pToken, pSubject, pRequest, pResponse);
	}
	@Override
	protected boolean onLoginFailure(AuthenticationToken pToken,
			AuthenticationException e, ServletRequest pRequest, ServletResponse pResponse) {
		// The null subject is what makes the attempt be recorded as FAILED.
		recordLoginAttempt(pToken, null, pRequest);
		return super.onLoginFailure(pToken, e, pRequest, pResponse);
	}
	
	/**
	 * Calls from the next UI are not recorded. The token type sets the source:
	 * `UsernamePasswordToken` gives REST_PW and `FlexAPIToken` gives REST_TOK, tested in that
	 * order. Any other token type leaves the username and source unset, but the attempt is still
	 * stored.
	 */
	private void recordLoginAttempt(AuthenticationToken pToken, Subject pSubject, ServletRequest pRequest) {
		if(!FlexFilterUtils.isCalledFromNextUI(pRequest)) {
				FlxUserLoginAttemptsDataObject loginAttempt=new FlxUserLoginAttemptsDataObject();
				if(pToken instanceof UsernamePasswordToken) {
					UsernamePasswordToken upToken=(UsernamePasswordToken) pToken;
					loginAttempt.setUserName(upToken.getUsername());
					loginAttempt.setLoginSource(LoginSourceEnum.REST_PW);
				} else if(pToken instanceof FlexAPIToken) {
					FlexAPIToken apiToken=(FlexAPIToken) pToken;
					loginAttempt.setUserName(apiToken.getUsername());
					loginAttempt.setLoginSource(LoginSourceEnum.REST_TOK);
				}
				loginAttempt.setAttemptedOn(new Timestamp(System.currentTimeMillis()));
				loginAttempt.setTwoFactorAuth(LoginTwoFactorTypeEnum.NONE);
				HttpServletRequest httpRequest = (HttpServletRequest)pRequest;
				String xForwardedForIP=httpRequest.getHeader("X-Forwarded-For");
				String ipAddressRequestCameFrom = httpRequest.getRemoteAddr();
				String ip = xForwardedForIP != null ? xForwardedForIP.split(",")[0] : ipAddressRequestCameFrom;
				loginAttempt.setIpAddress(ip);
				String realmName = null;
				if(pSubject==null) loginAttempt.setStatus(LoginStatusEnum.FAILED);
				else {
					loginAttempt.setStatus(LoginStatusEnum.SUCCESS);
					// The realm recorded is whichever the principals' realm-name set returns
					// first. On failure, `realmName` stays null.
					if(pSubject.getPrincipals()!=null) {
						Set<String> realms=pSubject.getPrincipals().getRealmNames();
						realmName=realms.iterator().next();
					}
				}
				FlexCoreSecurityServicesAPIExecutor.singleton().recordLoginAttempt(loginAttempt, realmName);
		}
	}
	
	@Override
	public boolean isEnabled(ServletRequest request, ServletResponse response, String path, Object mappedValue) {
		// Examples: a UI call is never handled here. A REST call to a non-websocket URI always is.
		// A websocket URI is handled only when `isWebsocketBasicRequest` holds.
		boolean fromRestClient = !FlexFilterUtils.isCalledFromNextUI(request);
		return fromRestClient && (!FlexFilterUtils.isWebsocketRequest(request) || FlexFilterUtils.isWebsocketBasicRequest(request));
	}
	@Override
	protected AuthenticationToken createToken(ServletRequest request, ServletResponse response) {
		if(FlexFilterUtils.isWebsocketBasicRequest(request)) {
			String[] userPass=getUserPasswordFromWebsocketAuthParam(request);
			// If the query value can't be parsed, token creation falls back to the parent's
			// Authorization-header handling.
			if(userPass==null) return super.createToken(request, response);
			return super.createToken(userPass[0], userPass[1],request,response);
		}
		return super.createToken(request, response);
	}
	/**
	 * Expects a query string with exactly one '=', such as auth=<base64 of "user:pass">, which
	 * yields {"user","pass"}. An empty query, a second '=' anywhere in it, or decoded text without
	 * a colon gives null.
	 */
	private String[] getUserPasswordFromWebsocketAuthParam(ServletRequest pRequest) {
		String methodName="getUserPasswordFromWebsocketAuthParam";
		HttpServletRequest httpRequest=(HttpServletRequest)pRequest;
		String qString=httpRequest.getQueryString();
		if(FlexCommonUtils.isEmpty(qString)) {
			LOG.logWarning(methodName, "Invalid empty query string while trying to parse websocket auth param");
			return null;
		}
		String[] paramParts=qString.split("=");
		if(paramParts.length!=2) {
			LOG.logWarning(methodName, "Invalid websocket auth param.");
			return null;
		}
		String token=qString.split("=")[1];
		byte[] decoded=Base64.getDecoder().decode(token);
		String decodedStr=new String(decoded,StandardCharsets.UTF_8);
		if(!decodedStr.contains(":")) {
			LOG.logWarning(methodName,"Invalid websocket auth param.");
			return null;
		}
		// split at the first colon only, the password may contain colons
		return decodedStr.split(":", 2);
	}
	/**
	 * Both the header path and the websocket path reach this overload through the parent's
	 * `createToken` chain. So every username/password pair is tried as an API token first.
	 */
	@Override
	protected AuthenticationToken createToken(String pUsername, String pPassword, boolean pRememberMe,
			String pHost) {
		String methodName="createToken";
		LOG.logFinerEntering(methodName);
		AuthenticationToken token=createAPIToken(pUsername, pPassword, pRememberMe, pHost);
		LOG.logFinerExiting(methodName, token);
		return token;
	}
	/**
	 * A header such as "abc123:" has an empty password, so the lookup is made with a null username
	 * and token "abc123". On a match, the token carries the stored username and token hash, not
	 * the values the client sent.
	 */
	private AuthenticationToken createAPIToken(String pUsername, String pPassword, boolean pRememberMe, String pHost) {
		String methodName="createAPIToken";
		LOG.logFinerEntering(methodName);
		String usernameValue=pUsername;
		String tokenValue=pPassword;
		// with no password the username value is taken as the token
		if(FlexCommonUtils.isEmpty(tokenValue)) {
			tokenValue=usernameValue;
			usernameValue=null;
		}
		FlxUserByUserTokenQueryResultRow userRow=FlexCoreSecurityServicesAPIExecutor.singleton().getUserDetailByToken(usernameValue, tokenValue);
		AuthenticationToken token;
		if(userRow==null) {
			// The fallback uses the original arguments, not the swapped username/token values.
			token=super.createToken(pUsername,pPassword,pRememberMe,pHost);
		} else {
			String userName=userRow.getUserName();
			String tokenHash=userRow.getTokenHash();
			token=new FlexAPIToken(userName,tokenHash,pHost);	
		}
		LOG.logFinerExiting(methodName, token);
		return token;
	}
}
