/*
 * Runs the security services end to end against one in-memory H2 database in Oracle mode, through
 * the API executor, its direct helper methods and the GraphQL schema. setUpRepository builds the
 * schema, seeds the sequence and password-policy rows, then registers a JNDI factory, a settings
 * provider and a security manager, all as dynamic proxies, before starting the executor. The tests
 * share that database and never clean it, so each test works on its own user names. The settings
 * proxy reads sAutoUnlockMinutes on every call, so a test can change a setting halfway through,
 * and actAsAdministrator resets it before each test.
 */
package jaltenix.core.security.api.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.graphql.FlexGraphQLSchema;
import jaltenix.core.security.api.TwoFactorAuthAPI;
import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.api.UserLoginAttemptsAPI;
import jaltenix.core.security.api.UserTokenAPI;
import jaltenix.core.security.enums.LoginSourceEnum;
import jaltenix.core.security.enums.LoginStatusEnum;
import jaltenix.core.security.enums.LoginTwoFactorTypeEnum;
import jaltenix.core.security.pojo.ConfirmPasswordInput;
import jaltenix.core.security.pojo.FlxTwoFactorAuthDeviceDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;
import jaltenix.core.security.pojo.FlxUserPasswordResetTokenDataObject;
import jaltenix.core.security.pojo.FlxUserTokenDataObject;
import jaltenix.core.security.pojo.ResetPasswordInput;
import jaltenix.core.security.pojo.TwoFactorAuthInput;
import jaltenix.core.security.pojo.UserAccountStatus;
import jaltenix.core.security.api.FlexCoreSecurityServicesTransaction;
import jaltenix.core.security.jdbc.UserPasswordResetTokenDBAccess;
import jaltenix.core.security.twofactorauth.FlexTotp;
import jaltenix.core.security.utils.FlexTokenCipher;
import jaltenix.core.services.security.FlexSecurityManagerFactory;
import jaltenix.core.services.security.IFlexSecurityManager;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.services.settings.IFlexSettingsProvider;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.ff.common.core.context.FlexContext;

import graphql.ExecutionResult;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The security jobs against an H2 repository (Oracle mode), through the API executor and the
 * GraphQL schema as the application calls them.
 */
class SecurityJobsTest {
	/**
	 * The single database for the whole class: the JNDI proxy returns it on every lookup, so the
	 * services and the plain JDBC in the tests read and write the same rows.
	 */
	private static final JdbcDataSource DATA_SOURCE = new JdbcDataSource();
	/**
	 * Started once in setUpRepository and shut down once in stopBots, so every test shares its
	 * state.
	 */
	private static final FlexCoreSecurityServicesAPIExecutor EXECUTOR = FlexCoreSecurityServicesAPIExecutor.singleton();
	/**
	 * Every created user gets this password. It must meet the FAIR policy seeded below, and
	 * passwordPolicyAndStrength expects that reusing it for dave is refused with the
	 * password-history code.
	 */
	private static final String PASSWORD = "Blue#Kettle42";
	/**
	 * The auto-unlock duration that the settings proxy hands out. It is null before each test, and
	 * lockOutAfterFailedAttemptsAndAutoUnlock sets it to 5 only after the lock has happened.
	 */
	private static Integer sAutoUnlockMinutes;

	/** JNDI with the repository data source, which FlexTransaction looks up. */
	public static class RepositoryContextFactory implements InitialContextFactory {
		@Override
		public Context getInitialContext(Hashtable<?, ?> pEnvironment) {
			// The proxy returns DATA_SOURCE for a lookup of any name, and null from every other
			// Context method.
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Context.class},
					(proxy, method, args) -> "lookup".equals(method.getName()) ? DATA_SOURCE : null);
		}
	}

	@BeforeAll
	static void setUpRepository() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive when its last connection closes;
		// without it the schema built in the try block below would be gone once that block closes
		// its connection. Oracle mode lets statements such as SYSDATE - 31 run as written.
		DATA_SOURCE.setURL("jdbc:h2:mem:security;MODE=Oracle;DB_CLOSE_DELAY=-1");
		// Set before the executor starts, so that any InitialContext created afterwards comes from
		// RepositoryContextFactory.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, RepositoryContextFactory.class.getName());
		try (InputStream in = SecurityJobsTest.class.getResourceAsStream("/jaltenix/core/services/db/ff_schema.sql");
				Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement()) {
			// The tables seeded and queried here are all qualified with FF, so the schema is
			// created before the script runs.
			statement.execute("CREATE SCHEMA FF");
			// The (?m) flag makes ^ and $ match at each line, so only whole comment lines are
			// removed. The script is then split at a semicolon that ends a line, so for example
			// "A;\nB;\n" gives "A" and "B".
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
				// Pieces left empty by removed comments or blank lines are skipped rather than
				// executed.
				if (!sql.isBlank()) {
					statement.execute(sql);
				}
			}
			// Seeds the two sequence rows that SequenceGenerator draws from; DbPropertiesDBRow and
			// CredentialInputDBRow take their ids from CONFIGURATION_SEQ.
			statement.execute("INSERT INTO FF.FLX_SEQUENCE VALUES ('CONFIGURATION_SEQ', 1000, 20), ('PW_RESET_TOKEN_SEQ_NAME', 1000, 20)");
			// An active PASSWORD_POLICY row setting the minimum strength to FAIR, which the
			// weak-password checks run against.
			statement.execute("INSERT INTO FF.FLX_DB_PROPERTIES (DB_PROPERTIES_ID, DB_PROPERTIES_NAME, DB_PROPERTIES_KEY, DB_PROPERTIES_VALUE, IS_ACTIVE, CREATED_ON, CREATED_BY, UPDATED_ON, UPDATED_BY)"
					+ " VALUES (1, 'PASSWORD_POLICY', 'MINIMUM_PASSWORD_STRENGTH', 'FAIR', 'Y', SYSDATE, 'test', SYSDATE, 'test')");
		}
		// The proxy answers settings by method name, so overloads share one answer; the values
		// here drive the lockout, auto-unlock and inactivity tests.
		FlexSettingsProviderFactory.registerFlexSettingsProvider((IFlexSettingsProvider) Proxy.newProxyInstance(SecurityJobsTest.class.getClassLoader(),
				new Class<?>[] {IFlexSettingsProvider.class}, (proxy, method, args) -> switch (method.getName()) {
					case "getApplicationOwner" -> ApplicationOwnerEnum.CSS;
					// Three failures lock an account, which is the count the lockout test loops
					// through.
					case "getFailedLoginAttemptsBeforeAccountLock" -> 3;
					case "getUserAutoUnlockDuration" -> sAutoUnlockMinutes;
					// Thirty days, against which inactiveUserBot puts judy's last login 31 days
					// back.
					case "getUserInactivationDays" -> 30;
					case "getBotUsers" -> Set.of();
					case "getRememberMeCookieCipherKey" -> new byte[16];
					case "getServerBaseURL" -> "http://localhost:8080";
					case "getApplicationContextRoot" -> "css";
					// A proxy may not return null from a method with a primitive boolean result,
					// since unboxing it throws, so those methods get FALSE; every other method
					// gets null.
					default -> method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				}));
		// Every method of the security manager answers TRUE, so each permission check made while
		// acting as admin passes.
		FlexSecurityManagerFactory.registerFlexSecurityManager((IFlexSecurityManager) Proxy.newProxyInstance(SecurityJobsTest.class.getClassLoader(),
				new Class<?>[] {IFlexSecurityManager.class}, (proxy, method, args) -> Boolean.TRUE));
		// Started last, after the repository, JNDI and both providers are registered.
		EXECUTOR.startup();
	}

	@AfterAll
	static void stopBots() {
		// Shut down once, after every test has run.
		EXECUTOR.shutdown();
	}

	@BeforeEach
	void actAsAdministrator() {
		// Clears the unlock duration a previous test may have set. Every test then starts as admin
		// with internal id -1; some tests switch that id to a user they created.
		sAutoUnlockMinutes = null;
		FlexContext.singleton().getUserProfile().setUserName("admin");
		FlexContext.singleton().getUserProfile().setUserInternalId(-1L);
	}

	private static FlxUserDataObject createUser(String pUserName) {
		FlxUserDataObject user = new FlxUserDataObject();
		user.setUserName(pUserName);
		user.setFirstName("Test");
		user.setLastName("User");
		user.setEmail(pUserName + "@example.com");
		user.setPassword(PASSWORD);
		return EXECUTOR.invoke(UserAPI.class, api -> api.createUser(user));
	}

	/**
	 * Runs the document with null for both trailing arguments. Any GraphQL error fails the test
	 * with the error list as its message; otherwise returns the data, a map keyed by top-level
	 * field name.
	 */
	private static Object graphQL(String pDocument) {
		ExecutionResult result = FlexGraphQLSchema.singleton().execute(pDocument, null, null);
		assertTrue(result.getErrors().isEmpty(), result.getErrors().toString());
		return result.getData();
	}

	/**
	 * Reads the first column of the first row; meant for COUNT(*) queries, which always return
	 * exactly one row.
	 */
	private static long count(String pSql) throws Exception {
		try (Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(pSql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void userAdministrationThroughGraphQL() throws Exception {
		Map<String, Map<String, Object>> created = (Map<String, Map<String, Object>>) graphQL(
				"mutation { createUser(input: {userName: \"alice\", firstName: \"Alice\", lastName: \"Smith\", email: \"alice@example.com\", password: \"" + PASSWORD + "\"}) { userId isActive } }");
		Object id = created.get("createUser").get("userId");
		assertEquals(Boolean.TRUE, created.get("createUser").get("isActive"));
		graphQL("mutation { updateUser(id: " + id + ", input: {userName: \"alice\", firstName: \"Alicia\", lastName: \"Smith\", email: \"alice@example.com\"}) { userId } }");
		createUser("bob");
		// One failed attempt for alice, so that unlockUser below has a count to clear; the
		// assertion further down expects null afterwards.
		EXECUTOR.invoke(UserAPI.class, api -> api.increaseFailAttemptsAndReturnTotalFailedAttempts("alice"));
		graphQL("mutation { unlockUser(userName: \"alice\") { userId } }");
		graphQL("mutation { expireUserPassword(id: " + id + ") }");

		// Both users match the email filter, but the page is sorted by userName and limited to one
		// item, so only alice, who sorts before bob, comes back; she carries the first name set by
		// updateUser.
		Map<String, Map<String, Object>> page = (Map<String, Map<String, Object>>) graphQL(
				"{ users(filter: {email: {in: [\"alice@example.com\", \"bob@example.com\"]}}, orderBy: [{field: \"userName\"}], page: {limit: 1, offset: 0}) { items { userName firstName } } }");
		List<Map<String, Object>> items = (List<Map<String, Object>>) page.get("users").get("items");
		assertEquals(1, items.size());
		assertEquals("Alicia", items.get(0).get("firstName"));
		assertNull(EXECUTOR.invoke(UserAPI.class, api -> api.getUserDataObjectByName("alice")).getLoginFailedAttempts());
		assertTrue((boolean) EXECUTOR.invoke(UserAPI.class, api -> api.isUserPasswordExpired("alice")));
		// Exactly one FIRST_NAME change row for alice's id: the update from Alice to Alicia.
		assertEquals(1, count("SELECT COUNT(*) FROM FF.FLX_CHANGE_HISTORY WHERE OBJECT_ID = " + id + " AND ATTRIBUTE_NAME = 'FIRST_NAME'"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void loginAttemptHistory() {
		FlxUserLoginAttemptsDataObject attempt = new FlxUserLoginAttemptsDataObject();
		attempt.setUserName("carol");
		attempt.setAttemptedOn(new Timestamp(System.currentTimeMillis()));
		attempt.setLoginSource(LoginSourceEnum.UI);
		attempt.setStatus(LoginStatusEnum.FAILED);
		attempt.setTwoFactorAuth(LoginTwoFactorTypeEnum.NONE);
		// Records the attempt through the executor with realm "fdRealm"; the GraphQL query below
		// reads back that realm and CSS, the application owner the settings proxy returns.
		EXECUTOR.recordLoginAttempt(attempt, "fdRealm");

		Map<String, Map<String, Object>> page = (Map<String, Map<String, Object>>) graphQL(
				"{ loginAttempts(filter: {userName: {eq: \"carol\"}}) { items { status realmName applicationOwner } } }");
		Map<String, Object> recorded = ((List<Map<String, Object>>) page.get("loginAttempts").get("items")).get(0);
		assertEquals("FAILED", recorded.get("status"));
		assertEquals("fdRealm", recorded.get("realmName"));
		assertEquals("CSS", recorded.get("applicationOwner"));
		// Null criteria list every attempt; filtering on carol must leave exactly one, since only
		// this test records attempts for carol.
		assertEquals(1, EXECUTOR.invoke(UserLoginAttemptsAPI.class, api -> api.getLoginAttemptsByQueryAndOrderCriteria(null, null, null)).stream()
				.filter(a -> "carol".equals(a.getUserName())).count());
	}

	@Test
	@SuppressWarnings("unchecked")
	void passwordPolicyAndStrength() {
		FlxUserDataObject dave = createUser("dave");
		// Every one of these must be refused with a FlexValidationException; the password is
		// passed as the assertion message, so a failing case shows which one got through.
		for (String weak : new String[] {"Sh0rt!", "nouppercase1!", "NoDigits!!", "NoSpecial123", "Dave#Kettle42", "Password1!"}) {
			FlxUserDataObject patch = new FlxUserDataObject();
			// The patch carries only the id and the new password.
			patch.setUserId(dave.getUserId());
			patch.setPassword(weak);
			assertThrows(FlexValidationException.class, () -> EXECUTOR.invoke(UserAPI.class, api -> api.patchUser(patch)), weak);
		}
		FlxUserDataObject samePassword = new FlxUserDataObject();
		samePassword.setUserId(dave.getUserId());
		samePassword.setPassword(PASSWORD);
		// dave was created with PASSWORD, so setting it again must fail with the password-history
		// code rather than a strength code.
		FlexValidationException history = assertThrows(FlexValidationException.class, () -> EXECUTOR.invoke(UserAPI.class, api -> api.patchUser(samePassword)));
		assertEquals("FSEC-06534", history.getCode());
		Map<String, Object> strong = (Map<String, Object>) graphQL("{ userPasswordStrength(password: \"q8#Lm2v!Zx7pR4tK\") }");
		// The strength comes back as an integer score; this long mixed password must score at
		// least 3.
		assertTrue((Integer) strong.get("userPasswordStrength") >= 3);
	}

	@Test
	void lockOutAfterFailedAttemptsAndAutoUnlock() throws Exception {
		createUser("erin");
		UserAccountStatus status = null;
		for (int i = 0; i < 3; i++) {
			// Three calls reach the limit of 3 from the settings proxy, so the status after the
			// last one is locked.
			status = EXECUTOR.increaseFailAttemptsAndReturnTotalFailedAttempts("erin");
		}
		assertTrue(status.isLocked());
		// The lock writes a single LOCKED change-history row keyed by the user name.
		assertEquals(1, count("SELECT COUNT(*) FROM FF.FLX_CHANGE_HISTORY WHERE OBJECT_NAME = 'erin' AND CHANGE_TYPE = 'LOCKED'"));
		try (Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement()) {
			// Moves erin's last failure 10 minutes into the past; with the 5-minute auto-unlock
			// set next, the lock has run out, since 10 is greater than 5.
			statement.execute("UPDATE FF.FLX_USER SET LAST_LOGIN_FAILED_ON = LAST_LOGIN_FAILED_ON - INTERVAL '10' MINUTE WHERE USER_NAME = 'erin'");
		}
		// Until here the duration was null; it is set only after the lock, so the read below
		// applies it to a failure 10 minutes old.
		sAutoUnlockMinutes = 5;
		FlxUserDataObject erin = EXECUTOR.invoke(UserAPI.class, api -> api.getUserDataObjectByName("erin"));
		assertFalse(erin.isLocked());
		// after the lock ran out the count starts anew
		assertFalse(EXECUTOR.increaseFailAttemptsAndReturnTotalFailedAttempts("erin").isLocked());
	}

	@Test
	void passwordExpiry() throws Exception {
		FlxUserDataObject frank = createUser("frank");
		// A new user's password is not expired, and createUser's result already carries an expiry
		// date.
		assertFalse((boolean) EXECUTOR.invoke(UserAPI.class, api -> api.isUserPasswordExpired("frank")));
		assertNotNull(frank.getPasswordExpiresOn());
		try (Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement()) {
			// Puts the last password change 91 days back, after which both the API check and the
			// flag on the loaded user report the password as expired.
			statement.execute("UPDATE FF.FLX_USER SET PASSWORD_UPDATED_ON = SYSDATE - 91 WHERE USER_NAME = 'frank'");
		}
		assertTrue((boolean) EXECUTOR.invoke(UserAPI.class, api -> api.isUserPasswordExpired("frank")));
		assertTrue(EXECUTOR.invoke(UserAPI.class, api -> api.getUserDataObjectByName("frank")).isPasswordExpired());
	}

	@Test
	void passwordResetTokenCreateAndConsume() {
		FlxUserDataObject grace = createUser("grace");
		FlxUserPasswordResetTokenDataObject token;
		// The token is created through the DB access class in a transaction of its own and
		// committed, so the executor's later transactions can see it.
		try (FlexCoreSecurityServicesTransaction transaction = new FlexCoreSecurityServicesTransaction("test")) {
			token = new UserPasswordResetTokenDBAccess(transaction).createUserPasswordResetToken(grace.getUserId());
			transaction.commit();
		} catch (Exception e) {
			// Wraps the checked exceptions of the transaction block so that a failure there fails
			// the test.
			throw new IllegalStateException(e);
		}
		ResetPasswordInput input = new ResetPasswordInput();
		// The raw token is encrypted with FlexTokenCipher before it goes into the reset input,
		// just as it arrives in a request.
		input.setToken(FlexTokenCipher.encrypt(token.getResetToken()));
		input.setPassword("Green#Teapot77");
		input.setConfirmPassword("Green#Teapot77");
		EXECUTOR.consume(UserAPI.class, api -> api.resetUserPassword(input));
		// checkCurrentUserPassword checks the current user from the context, so the internal id is
		// switched to grace first.
		FlexContext.singleton().getUserProfile().setUserInternalId(grace.getUserId());
		assertTrue((boolean) EXECUTOR.invoke(UserAPI.class, api -> api.checkCurrentUserPassword(new ConfirmPasswordInput("Green#Teapot77"))));
		// A second reset with the same token must be refused with FSEC-41103.
		FlexValidationException used = assertThrows(FlexValidationException.class, () -> EXECUTOR.consume(UserAPI.class, api -> api.resetUserPassword(input)));
		assertEquals("FSEC-41103", used.getCode());
	}

	@Test
	void twoFactorCodeAndRememberedDevice() {
		FlxUserDataObject heidi = createUser("heidi");
		assertFalse((boolean) EXECUTOR.invoke(TwoFactorAuthAPI.class, api -> api.isTwoFactorAuthEnabled("heidi")));
		String secret = FlexTotp.generateSecret();
		FlxTwoFactorAuthDeviceDataObject device = new FlxTwoFactorAuthDeviceDataObject(heidi.getUserId(), "fp-1", "laptop");
		TwoFactorAuthInput input = new TwoFactorAuthInput();
		input.setUsername("heidi");
		input.setSharedSecretKey(secret);
		// Picks a code sure to differ from the code for the current time step: "111111" if that
		// code happens to be "000000", otherwise "000000".
		input.setAuthCode("000000".equals(FlexTotp.getCode(secret, System.currentTimeMillis() / 1000)) ? "111111" : "000000");
		assertFalse((boolean) EXECUTOR.invoke(TwoFactorAuthAPI.class, api -> api.isValidCode(input)));
		// The code for the current time step, with the time in seconds as FlexTotp.getCode takes
		// it.
		input.setAuthCode(FlexTotp.getCode(secret, System.currentTimeMillis() / 1000));
		input.setDevice(device);
		input.setRememberDevice(true);
		// A valid code sent with rememberDevice set turns two-factor on for heidi and stores
		// device fp-1. A device with another fingerprint, fp-2, is then not remembered.
		assertTrue((boolean) EXECUTOR.invoke(TwoFactorAuthAPI.class, api -> api.isValidCode(input)));
		assertTrue((boolean) EXECUTOR.invoke(TwoFactorAuthAPI.class, api -> api.isTwoFactorAuthEnabled("heidi")));
		assertTrue((boolean) EXECUTOR.invoke(TwoFactorAuthAPI.class, api -> api.isRememberedDevice("heidi", device)));
		assertFalse((boolean) EXECUTOR.invoke(TwoFactorAuthAPI.class,
				api -> api.isRememberedDevice("heidi", new FlxTwoFactorAuthDeviceDataObject(heidi.getUserId(), "fp-2", "phone"))));
	}

	@Test
	void apiTokenLookupAndExpiry() {
		FlxUserDataObject ivan = createUser("ivan");
		// The token is created for the context's current user, so the id is switched to ivan
		// first.
		FlexContext.singleton().getUserProfile().setUserInternalId(ivan.getUserId());
		FlxUserTokenDataObject request = new FlxUserTokenDataObject();
		request.setTokenName("ci");
		FlxUserTokenDataObject token = EXECUTOR.invoke(UserTokenAPI.class, api -> api.createUserToken(request));
		// A null user name finds the owner from the token alone. "IVAN" still matches ivan and
		// yields the stored token hash, while "bob" or a made-up token yields null.
		assertEquals("ivan", EXECUTOR.getUserDetailByToken(null, token.getToken()).getUserName());
		assertEquals(FlexTokenCipher.hash(token.getToken()), EXECUTOR.getUserDetailByToken("IVAN", token.getToken()).getTokenHash());
		assertNull(EXECUTOR.getUserDetailByToken("bob", token.getToken()));
		assertNull(EXECUTOR.getUserDetailByToken(null, "not-a-token"));
		// Backdates the expiry by one second and saves it, so the purge run below removes the
		// token.
		token.setTokenExpirationDate(new Timestamp(System.currentTimeMillis() - 1000));
		EXECUTOR.invoke(UserTokenAPI.class, api -> api.updateUserToken(token, true));
		// Runs one pass of the bot's task directly instead of waiting for its schedule.
		ExpiredTokenPurgeBot.singleton().periodicTaskInvoke0();
		assertNull(EXECUTOR.getUserDetailByToken(null, token.getToken()));
	}

	@Test
	void inactiveUserBot() throws Exception {
		createUser("judy");
		createUser("ken");
		try (Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement()) {
			// Only judy's last login is moved 31 days back, past the 30 days from the settings
			// proxy; ken, just created, stays recent, so one pass of the bot deactivates judy
			// alone.
			statement.execute("UPDATE FF.FLX_USER SET LAST_LOGIN_ON = SYSDATE - 31 WHERE USER_NAME = 'judy'");
		}
		InactivateUserPurgeBot.singleton().periodicTaskInvoke0();
		assertFalse(EXECUTOR.invoke(UserAPI.class, api -> api.getUserDataObjectByName("judy")).getIsActive());
		assertTrue(EXECUTOR.invoke(UserAPI.class, api -> api.getUserDataObjectByName("ken")).getIsActive());
	}
}
