/*
 * Sets up, once for the class, a shared in-memory H2 repository with two local users, two groups
 * and an API token. It also registers proxy settings and security manager providers, and a JNDI
 * factory that serves the data source. Each test builds a fresh FlexShiroWebEnvironment, so its
 * realms reflect the realm rows at that moment. The database outlives every test, so rows a test
 * adds or changes, such as deactivated realms or the enabled SSO realm, remain for the tests that
 * run after it. The users and realms that tests insert use distinct ids and names.
 */
package jaltenix.core.security.shiro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.security.api.FlexCoreSecurityServicesTransaction;
import jaltenix.core.security.api.RealmsAPI;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.exceptions.FlexUserLockedException;
import jaltenix.core.security.jdbc.RealmsDBAccess;
import jaltenix.core.security.shiro.permission.FlexShiroObjectPermission;
import jaltenix.core.security.shiro.subject.FlexShiroSubjectUtils;
import jaltenix.core.security.twofactorauth.FlexTotp;
import jaltenix.core.security.utils.FlexTokenCipher;
import jaltenix.core.services.security.FlexSecurityManagerFactory;
import jaltenix.core.services.security.FlexShiroConsolidatedPermissions;
import jaltenix.core.services.security.IFlexSecurityManager;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.services.settings.IFlexSettingsProvider;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.core.ui.filters.FlexBasicHttpFilter;
import jaltenix.core.ws.rest.FlexLoginREST;
import jaltenix.core.ws.rest.pojo.LoginDataObject;
import jaltenix.ff.common.core.context.FlexContext;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import io.buji.pac4j.token.Pac4jToken;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.subject.WebSubject;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pac4j.core.client.Client;
import org.pac4j.core.client.Clients;
import org.pac4j.core.credentials.Credentials;
import org.pac4j.core.exception.http.HttpAction;
import org.pac4j.core.profile.UserProfile;
import org.pac4j.jee.context.JEEContext;
import org.pac4j.jee.context.session.JEESessionStore;

/**
 * The login jobs through the Shiro configuration that FlexShiroWebEnvironment builds from the realm
 * records, against an H2 repository (Oracle mode): local (JDBC) realm, LDAP realm (UnboundID's
 * in-memory server), SSO realm (the shipped local pac4j client), REST Basic and API-token login
 * through FlexBasicHttpFilter, and group permissions. Logins run with no user in the context, as
 * a request does before it is authenticated.
 */
class ShiroSecurityJobsTest {
	/**
	 * One data source for the JNDI proxy and the helpers, so every connection reaches the same
	 * named in-memory database.
	 */
	private static final JdbcDataSource DATA_SOURCE = new JdbcDataSource();
	/**
	 * Shared password of both seeded users; only its hash is stored.
	 */
	private static final String PASSWORD = "Blue#Kettle42";
	/**
	 * A new plain API token; the repository stores only its hash, and the filter test sends the
	 * plain value.
	 */
	private static final String TOKEN = FlexTokenCipher.newToken();
	/**
	 * Values for the four trailing audit columns of the inserts: created on and by, updated on and
	 * by.
	 */
	private static final String AUDIT = "SYSDATE, 'test', SYSDATE, 'test'";

	/** JNDI with the repository data source, which the realms and FlexTransaction look up. */
	public static class RepositoryContextFactory implements InitialContextFactory {
		@Override
		public Context getInitialContext(Hashtable<?, ?> pEnvironment) {
			// Each Context method named lookup returns DATA_SOURCE whatever name is asked; all
			// other methods return null.
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Context.class},
					(proxy, method, args) -> "lookup".equals(method.getName()) ? DATA_SOURCE : null);
		}
	}

	@BeforeAll
	static void setUpRepository() throws Exception {
		// H2 fails on the realm group queries' row-value IN lists unless that IN-list optimisation is off
		DATA_SOURCE.setURL("jdbc:h2:mem:shiro;MODE=Oracle;DB_CLOSE_DELAY=-1;OPTIMIZE_IN_LIST=FALSE");
		// Set before any realm or transaction creates an InitialContext, so their lookups reach
		// RepositoryContextFactory.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, RepositoryContextFactory.class.getName());
		try (InputStream in = ShiroSecurityJobsTest.class.getResourceAsStream("/jaltenix/core/services/db/ff_schema.sql")) {
			// The schema is created first; the inserts below address the script's tables as FF.*.
			execute("CREATE SCHEMA FF");
			// Drops whole-line "--" comments, with multiline mode making ^ and $ match per line.
			// It then splits on a semicolon followed by whitespace and a line break, so "A;\nB;\n"
			// gives "A", "B" and a blank piece, which the blank check skips.
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
				if (!sql.isBlank()) {
					execute(sql);
				}
			}
		}
		// DefaultPasswordService salts and hashes the password into a string that carries its own
		// salt, so the one hash serves both users.
		String hash = new org.apache.shiro.authc.credential.DefaultPasswordService().encryptPassword(PASSWORD);
		execute("INSERT INTO FF.FLX_SEQUENCE VALUES ('CONFIGURATION_SEQ', 1000, 20)");
		// Each entry is "id, 'name'" spliced into the VALUES list: amy is user 1 and bob user 2,
		// both active local users with the same password.
		for (String user : new String[] {"1, 'amy'", "2, 'bob'"}) {
			execute("INSERT INTO FF.FLX_USER (USER_ID, USER_NAME, PASSWORD, IS_ACTIVE, LOCAL_USER, PASSWORD_UPDATED_ON, CREATED_ON, CREATED_BY, UPDATED_ON, UPDATED_BY)"
					+ " VALUES (" + user + ", '" + hash + "', 'Y', 'Y', SYSDATE, " + AUDIT + ")");
		}
		execute("INSERT INTO FF.FLX_GROUP (GROUP_ID, APPLICATION_OWNER, GROUP_NAME, IS_ACTIVE, IS_ADMIN, CREATED_ON, CREATED_BY, UPDATED_ON, UPDATED_BY)"
				+ " VALUES (1, 'CSS', 'CSS Administrators', 'Y', 'Y', " + AUDIT + "), (2, 'FD', 'FD Administrators', 'Y', 'Y', " + AUDIT + ")");
		// amy belongs to both groups, bob to none.
		execute("INSERT INTO FF.FLX_USER_GROUP (USER_GROUP_ID, GROUP_ID, USER_ID, CREATED_ON, CREATED_BY) VALUES (1, 1, 1, SYSDATE, 'test'), (2, 2, 1, SYSDATE, 'test')");
		// amy's API token, stored as its hash under the name ci.
		execute("INSERT INTO FF.FLX_USER_TOKEN (USER_TOKEN_ID, IS_ACTIVE, TOKEN_HASH, TOKEN_NAME, USER_ID, CREATED_ON, CREATED_BY, UPDATED_ON, UPDATED_BY)"
				+ " VALUES (1, 'Y', '" + FlexTokenCipher.hash(TOKEN) + "', 'ci', 1, " + AUDIT + ")");
		FlexSettingsProviderFactory.registerFlexSettingsProvider((IFlexSettingsProvider) Proxy.newProxyInstance(ShiroSecurityJobsTest.class.getClassLoader(),
				new Class<?>[] {IFlexSettingsProvider.class}, (proxy, method, args) -> switch (method.getName()) {
					case "getApplicationOwner" -> ApplicationOwnerEnum.CSS;
					// Three failures lock an account; the lock-out tests make exactly three bad
					// attempts.
					case "getFailedLoginAttemptsBeforeAccountLock" -> 3;
					case "getRememberMeCookieCipherKey" -> new byte[16];
					case "getServerBaseURL" -> "http://127.0.0.1:8080";
					case "getApplicationContextRoot" -> "css";
					case "isSSOEnabled" -> Boolean.TRUE;
					// Every other method gets false for boolean, 0 for int and null otherwise.
					default -> method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null;
				}));
		// The application's security manager (css) grants per group; here the CSS group may read
		// users and the FD group may also delete them.
		FlexSecurityManagerFactory.registerFlexSecurityManager((IFlexSecurityManager) Proxy.newProxyInstance(ShiroSecurityJobsTest.class.getClassLoader(),
				new Class<?>[] {IFlexSecurityManager.class}, (proxy, method, args) -> {
					// A fresh permission set per call; args[0] is taken as the group name, where
					// CSS Administrators gets USER READ and any other group USER DELETE.
					FlexShiroConsolidatedPermissions permissions = new FlexShiroConsolidatedPermissions();
					permissions.addPermission("USER", "CSS Administrators".equals(args[0]) ? "READ" : "DELETE", -1L);
					return permissions;
				}));
		// ensureFlexLocalRealm runs under the user name admin; the name is cleared right after so
		// the logins start with no user.
		asUser("admin");
		FlexCoreSecurityServicesAPIExecutor.singleton().consume(RealmsAPI.class, RealmsAPI::ensureFlexLocalRealm);
		asUser(null);
	}

	private static void asUser(String pUserName) {
		FlexContext.singleton().getUserProfile().setUserName(pUserName);
	}

	/**
	 * A new connection per statement; with JDBC's default auto-commit each statement is committed
	 * at once and is visible to the code under test.
	 */
	private static void execute(String pSql) throws Exception {
		try (Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement()) {
			statement.execute(pSql);
		}
	}

	/**
	 * Reads the first column of the first row, which suits the COUNT(*) queries here since they
	 * always return one row.
	 */
	private static long count(String pSql) throws Exception {
		try (Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(pSql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/** The Shiro environment as the web application starts it, from the current realm records. */
	private static FlexShiroWebEnvironment environment() {
		FlexShiroWebEnvironment environment = new FlexShiroWebEnvironment();
		// init builds the realms from the realm rows as they are now, so realm changes made
		// earlier in a test are picked up.
		environment.init();
		return environment;
	}

	private static String basic(String pUser, String pPassword) {
		// For example, "amy" and "x" encode "amy:x"; an API token is sent with an empty password,
		// as "token:".
		return "Basic " + Base64.getEncoder().encodeToString((pUser + ":" + pPassword).getBytes(StandardCharsets.UTF_8));
	}

	/** A REST request to /css/rest/... carrying an Authorization header, under noSessionCreation. */
	private static HttpServletRequest request(String pAuthorization) {
		return (HttpServletRequest) Proxy.newProxyInstance(ShiroSecurityJobsTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, method, args) -> switch (method.getName()) {
					// Only the Authorization header has a value; a null argument gives a request
					// without one.
					case "getHeader" -> "Authorization".equals(args[0]) ? pAuthorization : null;
					case "getHeaderNames" -> Collections.enumeration(List.of("Authorization"));
					// A false session-creation attribute, so Shiro may not create a session for
					// this request.
					case "getAttribute" -> DefaultSubjectContext.SESSION_CREATION_ENABLED.equals(args[0]) ? Boolean.FALSE : null;
					case "getRequestURI" -> "/css/rest/v2/environments";
					case "getRemoteAddr", "getRemoteHost" -> "127.0.0.1";
					case "getMethod" -> "GET";
					// Other methods answer false, 0 or null by return type.
					default -> method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null;
				});
	}

	private static HttpServletResponse response() {
		// A response that ignores every call.
		return (HttpServletResponse) Proxy.newProxyInstance(ShiroSecurityJobsTest.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class},
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null);
	}

	@Test
	void jdbcRealmLoginAndLockOut() {
		SecurityManager securityManager = environment().getSecurityManager();
		// The primary principal of a local login is the user name.
		assertEquals("amy", securityManager.authenticate(new UsernamePasswordToken("amy", PASSWORD)).getPrincipals().getPrimaryPrincipal());
		// Two wrong passwords for bob fail as ordinary authentication errors.
		for (int i = 0; i < 2; i++) {
			assertThrows(AuthenticationException.class, () -> securityManager.authenticate(new UsernamePasswordToken("bob", "wrong")));
		}
		// The third failure reaches the limit of three from the settings and locks the account.
		assertThrows(FlexUserLockedException.class, () -> securityManager.authenticate(new UsernamePasswordToken("bob", "wrong")));
		// a locked account is refused even with the right password
		assertThrows(FlexUserLockedException.class, () -> securityManager.authenticate(new UsernamePasswordToken("bob", PASSWORD)));
	}

	@Test
	void twoFactorWrongCodeLocksOut() throws Exception {
		// cleo has a TOTP secret and no password; her RECOVERY_CODE is the literal text hash.
		execute("INSERT INTO FF.FLX_USER (USER_ID, USER_NAME, IS_ACTIVE, LOCAL_USER, TWO_FACTOR_AUTH_SECRET, RECOVERY_CODE, CREATED_ON, CREATED_BY, UPDATED_ON, UPDATED_BY)"
				+ " VALUES (3, 'cleo', 'Y', 'Y', '" + FlexTotp.generateSecret() + "', 'hash', " + AUDIT + ")");
		LoginDataObject login = new LoginDataObject();
		login.setUsername("cleo");
		login.setAuthCode("wrong");
		login.setSendBackupCode(false);
		// An anonymous subclass whose initializer sets the inherited mHttpRequest, here a request
		// without an Authorization header.
		FlexLoginREST rest = new FlexLoginREST() {
			{
				mHttpRequest = request(null);
			}
		};
		// The first wrong code gets this text as the response body.
		assertEquals("Invalid Authentication Code", rest.login(login).getEntity());
		rest.login(login);
		// The third wrong code locks the account and answers 401.
		Response locked = rest.login(login);
		assertEquals(401, locked.getStatus());
		assertTrue(((String) locked.getEntity()).startsWith("Your account has been locked due to 3 failed attempts."), (String) locked.getEntity());
		// The lock also clears RECOVERY_CODE, as the NULL condition confirms.
		assertEquals(1, count("SELECT COUNT(*) FROM FF.FLX_USER WHERE USER_NAME = 'cleo' AND LOGIN_FAILED_ATTEMPTS = 3 AND RECOVERY_CODE IS NULL"));
	}

	@Test
	void twoFactorRecoveryCodeSignsInOnce() throws Exception {
		// RECOVERY_CODE holds the hash of "12345678", so that code works as a backup sign-in.
		execute("INSERT INTO FF.FLX_USER (USER_ID, USER_NAME, IS_ACTIVE, LOCAL_USER, TWO_FACTOR_AUTH_SECRET, RECOVERY_CODE, CREATED_ON, CREATED_BY, UPDATED_ON, UPDATED_BY)"
				+ " VALUES (4, 'dora', 'Y', 'Y', '" + FlexTotp.generateSecret() + "', '" + FlexTokenCipher.hash("12345678") + "', " + AUDIT + ")");
		Map<String, Object> payload = Map.of("username", "dora", "authCode", "12345678");
		// The first use gives 200 and the second 401, so a recovery code works only once.
		assertEquals(200, new FlexLoginREST().validateAuthCode(payload).getStatus());
		assertEquals(401, new FlexLoginREST().validateAuthCode(payload).getStatus());
	}

	@Test
	void twoFactorCodeValidationLocksOut() throws Exception {
		execute("INSERT INTO FF.FLX_USER (USER_ID, USER_NAME, IS_ACTIVE, LOCAL_USER, TWO_FACTOR_AUTH_SECRET, RECOVERY_CODE, CREATED_ON, CREATED_BY, UPDATED_ON, UPDATED_BY)"
				+ " VALUES (5, 'emil', 'Y', 'Y', '" + FlexTotp.generateSecret() + "', 'hash', " + AUDIT + ")");
		// The same three-failure lock as for cleo, reached through validateAuthCode with a
		// username and authCode map.
		Map<String, Object> payload = Map.of("username", "emil", "authCode", "wrong");
		assertEquals("Invalid Authentication Code", new FlexLoginREST().validateAuthCode(payload).getEntity());
		new FlexLoginREST().validateAuthCode(payload);
		Response locked = new FlexLoginREST().validateAuthCode(payload);
		assertEquals(401, locked.getStatus());
		assertTrue(((String) locked.getEntity()).startsWith("Your account has been locked due to 3 failed attempts."), (String) locked.getEntity());
		assertEquals(1, count("SELECT COUNT(*) FROM FF.FLX_USER WHERE USER_NAME = 'emil' AND LOGIN_FAILED_ATTEMPTS = 3 AND RECOVERY_CODE IS NULL"));
	}

	@Test
	void ldapRealmLoginWithGroupMapping() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Bind account for the realm, stored below as SYSTEM_USER_NAME and SEC_ATTRIBUTE1.
		config.addAdditionalBindCredentials("cn=admin", "secret");
		// no schema, so the entries may carry memberOf, which the in-memory server does not compute
		config.setSchema(null);
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		directory.add("dn: uid=lucy,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: lucy", "cn: Lucy Gray", "sn: Gray",
				"userPassword: ldap-pw", "memberOf: cn=admins,dc=example,dc=com");
		// The port the server listens on is read back by getListenPort for the realm URL.
		directory.startListening();
		try {
			// Realms other than FlexJdbcRealm are turned off, so this login uses only the local
			// realm and the new LDAP realm; the change stays in the shared database.
			execute("UPDATE FF.FLX_REALM SET IS_ACTIVE = 'N' WHERE REALM_CLASS <> 'jaltenix.core.security.shiro.realm.FlexJdbcRealm'");
			// Realm 900 has group mapping on; USER_SEARCH_FILTER (uid={0}) is filled with the
			// login name.
			execute("INSERT INTO FF.FLX_REALM (REALM_ID, REALM_NAME, REALM_CLASS, REALM_INDEX, IS_ACTIVE, IS_GROUP_MAPPING_ENABLED, URL, SYSTEM_USER_NAME,"
					+ " SEC_ATTRIBUTE1, USER_SEARCH_BASE, USER_SEARCH_FILTER, CREATED_ON, CREATED_BY, UPDATED_ON, UPDATED_BY) VALUES (900, 'directory',"
					+ " 'jaltenix.core.security.shiro.realm.FlexLDAPRealm', 5, 'Y', 'Y', 'ldap://127.0.0.1:" + directory.getListenPort()
					+ "', 'cn=admin', 'secret', 'dc=example,dc=com', '(uid={0})', " + AUDIT + ")");
			// The realm group name differs in case from lucy's memberOf value; the role check
			// below depends on the realm matching them.
			execute("INSERT INTO FF.FLX_REALM_GROUP (REALM_GROUP_ID, GROUP_NAME, REALM_ID, CREATED_ON, CREATED_BY) VALUES (900, 'CN=Admins,DC=example,DC=com', 900, SYSDATE, 'test')");
			// Maps realm group 900 to group 1, CSS Administrators.
			execute("INSERT INTO FF.FLX_REALM_GROUP_MAP (REALM_GROUP_MAP_ID, FD_GROUP_ID, REALM_GROUP_ID, CREATED_ON, CREATED_BY) VALUES (900, 1, 900, SYSDATE, 'test')");

			SecurityManager securityManager = environment().getSecurityManager();
			PrincipalCollection lucy = securityManager.authenticate(new UsernamePasswordToken("lucy", "ldap-pw")).getPrincipals();
			assertEquals("lucy", lucy.getPrimaryPrincipal());
			assertTrue(securityManager.hasRole(lucy, "CSS Administrators"));
			assertThrows(AuthenticationException.class, () -> securityManager.authenticate(new UsernamePasswordToken("lucy", "wrong")));
		} finally {
			// The true argument also closes open client connections before stopping.
			directory.shutDown(true);
		}
	}

	@Test
	void ssoRealmLoginThroughLocalClient() throws Exception {
		// Enabling the SSO realm runs as admin in a committed transaction; the name is cleared
		// again before logging in.
		asUser("admin");
		try (FlexCoreSecurityServicesTransaction transaction = new FlexCoreSecurityServicesTransaction("enableSSORealm")) {
			new RealmsDBAccess(transaction).enableSSORealm();
			transaction.commit();
		}
		asUser(null);
		FlexShiroWebEnvironment environment = environment();
		assertTrue(environment.isSSOEnabled());
		// The pac4j client named IndirectBasicAuthClient, taken from the environment's "clients"
		// object.
		Client client = environment.getObject("clients", Clients.class).findClient("IndirectBasicAuthClient").orElseThrow();
		// sam/sam is the pair that the local client is expected to accept.
		JEEContext context = new JEEContext(request(basic("sam", "sam")), response());
		Credentials credentials = client.getCredentials(context, JEESessionStore.INSTANCE).orElseThrow();
		UserProfile profile = client.getUserProfile(credentials, context, JEESessionStore.INSTANCE).orElseThrow();
		// Binds the security manager to this thread so that code reached from authenticate through
		// SecurityUtils finds one; the finally block removes it so it does not leak into later
		// tests on this thread.
		ThreadContext.bind(environment.getSecurityManager());
		try {
			PrincipalCollection sam = environment.getSecurityManager().authenticate(new Pac4jToken(List.of(profile), false)).getPrincipals();
			assertEquals("sam", FlexShiroSubjectUtils.getUserName(sam));
		} finally {
			ThreadContext.remove();
		}
		// The SSO login records one successful attempt with source SSO.
		assertEquals(1, count("SELECT COUNT(*) FROM FF.FLX_USER_LOGIN_ATTEMPTS WHERE USER_NAME = 'sam' AND LOGIN_SOURCE = 'SSO' AND STATUS = 'SUCCESS'"));
		// A wrong password makes the client throw an HttpAction rather than return credentials.
		assertThrows(HttpAction.class, () -> client.getCredentials(new JEEContext(request(basic("sam", "wrong")), response()), JEESessionStore.INSTANCE));
	}

	/** Runs the authcBasic filter on a request; the user name it logged in, or null when it refused. */
	private static String filterLogin(FlexShiroWebEnvironment pEnvironment, String pAuthorization) {
		// Uses the environment's own configured authcBasic filter instance.
		FlexBasicHttpFilter filter = pEnvironment.getObject("authcBasic", FlexBasicHttpFilter.class);
		HttpServletRequest request = request(pAuthorization);
		HttpServletResponse response = response();
		// execute binds the built subject so SecurityUtils.getSubject returns it; onPreHandle
		// returning true means logged in, and the principal is the user name.
		return new WebSubject.Builder(pEnvironment.getWebSecurityManager(), request, response).buildWebSubject()
				.execute(() -> filter.onPreHandle(request, response, null) ? (String) SecurityUtils.getSubject().getPrincipal() : null);
	}

	@Test
	void apiTokenAndBasicLoginThroughFilter() throws Exception {
		FlexShiroWebEnvironment environment = environment();
		assertEquals("amy", filterLogin(environment, basic("amy", PASSWORD)));
		// The token as user name with an empty password logs in as its owner, amy.
		assertEquals("amy", filterLogin(environment, basic(TOKEN, "")));
		// An unknown token is refused.
		assertNull(filterLogin(environment, basic("not-a-token", "")));
		assertEquals(1, count("SELECT COUNT(*) FROM FF.FLX_USER_LOGIN_ATTEMPTS WHERE USER_NAME = 'amy' AND LOGIN_SOURCE = 'REST_PW' AND STATUS = 'SUCCESS'"));
		assertEquals(1, count("SELECT COUNT(*) FROM FF.FLX_USER_LOGIN_ATTEMPTS WHERE USER_NAME = 'amy' AND LOGIN_SOURCE = 'REST_TOK' AND STATUS = 'SUCCESS'"));
		// The token login stamps its last access time and the request's remote address.
		assertEquals(1, count("SELECT COUNT(*) FROM FF.FLX_USER_TOKEN WHERE LAST_ACCESSED_ON IS NOT NULL AND LAST_ACCESSED_ORIGIN = '127.0.0.1'"));
	}

	@Test
	void groupPermissionsResolution() {
		SecurityManager securityManager = environment().getSecurityManager();
		PrincipalCollection amy = securityManager.authenticate(new UsernamePasswordToken("amy", PASSWORD)).getPrincipals();
		// USER READ reaches amy through her CSS Administrators group.
		assertTrue(securityManager.isPermitted(amy, new FlexShiroObjectPermission("USER", "READ", 7L)));
		// amy is also in a group of the FD application, which is no role here
		assertFalse(securityManager.isPermitted(amy, new FlexShiroObjectPermission("USER", "DELETE", 7L)));
	}
}
