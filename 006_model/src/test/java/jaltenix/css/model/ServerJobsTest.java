/*
 * Exercises the server's jobs over HTTP. Most tests use CSSTestServer's shared server and send
 * GraphQL or REST calls with Basic credentials, or within a cookie session opened by login. They
 * check responses, and in places the tables directly through queryLong. Each test that needs a
 * user creates one under its own name, so no account state is shared between tests.
 * ssoSignInThroughTheCallback instead starts a second server in a child JVM, because it must
 * restart that server after enabling SSO; it registers, enables the SSO realm, restarts, and signs
 * in through the callback.
 */
package jaltenix.css.model;

import static jaltenix.css.model.CSSTestServer.ADMIN_PASSWORD;
import static jaltenix.css.model.CSSTestServer.REST;
import static jaltenix.css.model.CSSTestServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.security.jdbc.UserPasswordResetTokenDBAccess;
import jaltenix.core.security.utils.FlexTokenCipher;
import jaltenix.css.model.api.CSSAPITransaction;
import jaltenix.css.model.server.CSSServerMain;

import java.io.File;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import stubs.fdapp.FdAppStandIn;

/**
 * The server's jobs over HTTP against the started server: registration, login and its rules, the
 * startup page, password reset, API tokens, user administration with the login history, the
 * system settings, realm administration and SSO sign-in.
 */
class ServerJobsTest {

    /**
     * Basic credentials for the administrator created by the fixture's registration.
     */
    private static final String ADMIN = "admin:" + ADMIN_PASSWORD;
    /**
     * The password given to every user created through createUser.
     */
    private static final String PASSWORD = "Green#Lamp77";

    /**
     * GraphQL errors still come back with status 200, in an "errors" member, so tests that expect
     * a refusal check has("errors") or the body text.
     */
    private static JSONObject graphql(String pCredentials, String pQuery) throws Exception {
        HttpResponse<String> response = post("graphql", pCredentials, new JSONObject().put("query", pQuery).toString());
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body());
    }

    private static long createUser(String pUserName) throws Exception {
        JSONObject result = graphql(ADMIN, "mutation { createUser(input: {userName: \"" + pUserName + "\", firstName: \"Test\", lastName: \"User\", email: \""
                + pUserName + "@example.com\", password: \"" + PASSWORD + "\", isActive: true, localUser: true}) { userId } }");
        // When createUser is absent, the fallback object holds the whole result as text under
        // userId. getLong then throws on that text instead of on a missing object.
        return result.getJSONObject("data").optJSONObject("createUser", new JSONObject().put("userId", result.toString())).getLong("userId");
    }

    /**
     * The client is passed in, so a cookie-handling client keeps the session cookie that login
     * sets.
     */
    private static HttpResponse<String> login(HttpClient pClient, String pUserName, String pPassword) throws Exception {
        return pClient.send(HttpRequest.newBuilder(URI.create(REST + "login")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(new JSONObject().put("username", pUserName).put("password", pPassword).toString())).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> init(HttpClient pClient) throws Exception {
        // The default HttpClient does not follow redirects, so tests see the 302 or 303 itself.
        return pClient.send(HttpRequest.newBuilder(URI.create(REST + "init")).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpClient browser() {
        // The CookieManager keeps the session between calls, as a browser would.
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    @Test
    void initialRegistration() throws Exception {
        assertEquals(200, CSSTestServer.REGISTRATION.statusCode(), CSSTestServer.REGISTRATION.body());
        // Registration leaves exactly one licence row and puts admin in CSS Administrators.
        assertEquals(1L, CSSTestServer.queryLong("SELECT COUNT(*) FROM CSS.CSS_LICENSE_INFO"));
        assertEquals(1L, CSSTestServer.queryLong("SELECT COUNT(*) FROM FF.FLX_USER_GROUP UG JOIN FF.FLX_USER U ON U.USER_ID = UG.USER_ID"
                + " JOIN FF.FLX_GROUP G ON G.GROUP_ID = UG.GROUP_ID WHERE U.USER_NAME = 'admin' AND G.GROUP_NAME = 'CSS Administrators'"));
        assertEquals("Ada", graphql(ADMIN, "{ userByName(userName: \"admin\") { firstName } }").getJSONObject("data").getJSONObject("userByName").getString("firstName"));

        HttpResponse<String> again = post("registration", null, "{\"userName\": \"eve\", \"password\": \"" + PASSWORD + "\"}");
        // A second registration is refused with 400 and code CSSML-10013.
        assertEquals(400, again.statusCode());
        assertTrue(again.body().contains("CSSML-10013"), again.body());
    }

    @Test
    void loginWrongPasswordLockOutAndLogout() throws Exception {
        createUser("dora");
        HttpClient client = browser();
        assertEquals(200, login(client, "dora", PASSWORD).statusCode());
        // While signed in, init answers 303. After logout (204) the same client gets 302 again.
        assertEquals(303, init(client).statusCode());
        assertEquals(204, client.send(HttpRequest.newBuilder(URI.create(REST + "logout")).POST(HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode());
        assertEquals(302, init(client).statusCode());

        HttpResponse<String> wrong = login(client, "dora", "wrong");
        assertEquals(401, wrong.statusCode());
        assertEquals("Invalid username/password or password is expired", wrong.body());
        // One failure above plus three here makes four, so the next call is the fifth failure.
        for (int i = 0; i < 3; i++) {
            login(client, "dora", "wrong");
        }
        // the fifth failure locks the account, which then refuses the right password too
        assertTrue(login(client, "dora", "wrong").body().startsWith("Your account has been locked due to 5 failed attempts"));
        HttpResponse<String> locked = login(client, "dora", PASSWORD);
        assertEquals(401, locked.statusCode());
        assertTrue(locked.body().startsWith("Your account has been locked"), locked.body());

        // The administrator's unlock lets the right password work again.
        graphql(ADMIN, "mutation { unlockUser(userName: \"dora\") { userName } }");
        assertEquals(200, login(client, "dora", PASSWORD).statusCode());
    }

    @Test
    void startupPageRedirect() throws Exception {
        HttpClient client = browser();
        HttpResponse<String> anonymous = init(client);
        assertEquals(302, anonymous.statusCode());
        // The redirect parameter is the URL-encoded init path, so the login page can send the
        // visitor back there.
        assertEquals("/css/next/#/login?redirect=%2Fcss%2Frest%2Fv2%2Finit", anonymous.headers().firstValue("Location").orElseThrow());

        login(client, "admin", ADMIN_PASSWORD);
        HttpResponse<String> signedIn = init(client);
        assertEquals(303, signedIn.statusCode());
        assertTrue(signedIn.headers().firstValue("Location").orElseThrow().endsWith("/css/next/"));
    }

    @Test
    void passwordResetRequestAndReset() throws Exception {
        long userId = createUser("erin");
        try (FdAppStandIn fd = new FdAppStandIn(0)) {
            // Registers the FdAppStandIn server's URL as type FD in the server registry (id
            // 900201), so the reset request is passed on to it.
            CSSTestServer.sql("INSERT INTO FF.FLX_SERVER_REGISTRY VALUES (900201, 'FD', '" + fd.getUrl() + "', 'fdhost', SYSTIMESTAMP, SYSDATE, 'fd')");
            HttpResponse<String> request = post("login/request-password-reset", null, "{\"username\": \"erin\"}");
            assertEquals(200, request.statusCode(), request.body());
            // The server calls DELETE on the FD application's reset path for application CSS and
            // user erin, with authorization.
            assertEquals(List.of("DELETE /rest/core/user/requestpasswordreset/CSS/erin [authorized]"), fd.getCalls());
        }

        // the FD application keeps the reset token in the shared repository and mails the link
        CSSTestServer.actAs("admin");
        String token;
        try (CSSAPITransaction transaction = new CSSAPITransaction("passwordResetToken")) {
            token = new UserPasswordResetTokenDBAccess(transaction).createUserPasswordResetToken(userId).getResetToken();
            transaction.commit();
        }
        // The reset endpoint gets the token encrypted with FlexTokenCipher, not the raw value
        // stored in the table.
        String reset = new JSONObject().put("token", FlexTokenCipher.encrypt(token)).put("password", "Blue#Kettle42").put("confirmPassword", "Blue#Kettle42").toString();
        HttpResponse<String> done = post("login/password-reset", null, reset);
        assertEquals(200, done.statusCode(), done.body());
        assertEquals(200, login(HttpClient.newHttpClient(), "erin", "Blue#Kettle42").statusCode());
        // the token serves once
        HttpResponse<String> again = post("login/password-reset", null, reset);
        // A second use of the same token fails with 500 and code FSEC-41103.
        assertEquals(500, again.statusCode());
        assertTrue(again.body().contains("FSEC-41103"), again.body());
    }

    @Test
    void apiTokenAccess() throws Exception {
        JSONObject created = graphql(ADMIN, "mutation { createUserToken(input: {tokenName: \"ci\"}) { userTokenId token } }")
                .getJSONObject("data").getJSONObject("createUserToken");
        // The token is sent as the Basic user name with an empty password.
        String token = created.getString("token") + ":";
        assertEquals("admin", graphql(token, "{ userByName(userName: \"admin\") { userName } }").getJSONObject("data").getJSONObject("userByName").getString("userName"));
        // The token deletes itself; after that, the same credentials get 401.
        graphql(token, "mutation { deleteUserToken(id: " + created.getLong("userTokenId") + ") { tokenName } }");
        assertEquals(401, post("graphql", token, "{\"query\": \"{ userByName(userName: \\\"admin\\\") { userName } }\"}").statusCode());
    }

    @Test
    void userAdministrationAndLoginHistory() throws Exception {
        long userId = createUser("frank");
        assertEquals(200, login(HttpClient.newHttpClient(), "frank", PASSWORD).statusCode());
        assertEquals(401, login(HttpClient.newHttpClient(), "frank", "wrong").statusCode());
        JSONObject patched = graphql(ADMIN, "mutation { patchUser(id: " + userId + ", input: {isActive: false}) { isActive } }");
        assertEquals(false, patched.getJSONObject("data").getJSONObject("patchUser").getBoolean("isActive"));
        // Logging in after deactivation fails, and that failure is recorded too.
        assertEquals(401, login(HttpClient.newHttpClient(), "frank", PASSWORD).statusCode());

        JSONArray attempts = graphql(ADMIN, "{ loginAttempts(filter: {userName: {eq: \"frank\"}}) { items { status loginSource } } }")
                .getJSONObject("data").getJSONObject("loginAttempts").getJSONArray("items");
        // The three attempts are one success, the wrong password and the login of the inactive
        // user. They are sorted so the check does not depend on the order they are returned in.
        assertEquals(List.of("FAILED UI", "FAILED UI", "SUCCESS UI"), attempts.toList().stream()
                .map(item -> ((Map<?, ?>) item).get("status") + " " + ((Map<?, ?>) item).get("loginSource")).sorted().toList());
        // a user who is no administrator may not administer users
        createUser("gina");
        // gina is not an administrator, so her patch comes back with errors.
        assertTrue(graphql("gina:" + PASSWORD, "mutation { patchUser(id: " + userId + ", input: {isActive: true}) { isActive } }").has("errors"));
    }

    @Test
    void systemSettingsReadAndUpdate() throws Exception {
        String read = "{ securitySettings { properties { dbPropertiesId dbPropertiesKey dbPropertiesValue } } }";
        JSONObject timeout = setting(graphql(ADMIN, read), "SESSION_INACTIVITY_TIMEOUT");
        // The fixture's server starts with a SESSION_INACTIVITY_TIMEOUT of 30.
        assertEquals("30", timeout.getString("dbPropertiesValue"));
        // The update sends the property id read above, together with its key and the new value 45.
        graphql(ADMIN, "mutation { updateDbProperties(dbProperties: {dbPropertiesName: \"SECURITY_SETTINGS\", properties: [{dbPropertiesId: "
                + timeout.getLong("dbPropertiesId") + ", dbPropertiesKey: \"SESSION_INACTIVITY_TIMEOUT\", dbPropertiesValue: \"45\"}]}) { dbPropertiesName } }");
        assertEquals("45", setting(graphql(ADMIN, read), "SESSION_INACTIVITY_TIMEOUT").getString("dbPropertiesValue"));
        // reading the settings needs the permission on them
        createUser("hank");
        // hank has no permission on the settings, so the read comes back with errors.
        assertTrue(graphql("hank:" + PASSWORD, read).has("errors"));
    }

    @Test
    void realmAdministration() throws Exception {
        // The URL points at port 1; nothing here connects to it before the patch replaces it.
        long realmId = graphql(ADMIN, "mutation { createLdapRealm(input: {realmName: \"corp\", realmClass: \"jaltenix.core.security.shiro.realm.FlexLDAPRealm\", url: \"ldap://127.0.0.1:1\","
                + " systemUserName: \"cn=sys\", systemPassword: \"s3cret\", userSearchBase: \"ou=people\", userSearchFilter: \"(uid={0})\"}) { realmId } }")
                .getJSONObject("data").getJSONObject("createLdapRealm").getLong("realmId");
        // the masked password the client reads back keeps the stored one
        graphql(ADMIN, "mutation { patchLdapRealm(id: " + realmId + ", input: {url: \"ldap://directory:389\", systemPassword: \"******\"}) { url } }");
        // The existing local realm, reordered together with the new one below.
        long localId = CSSTestServer.queryLong("SELECT REALM_ID FROM FF.FLX_REALM WHERE REALM_NAME = 'fdRealm'");
        // Sends index 5 for the local realm and 2 for the new one. The read below expects
        // realmIndex 0 for the new realm.
        graphql(ADMIN, "mutation { reorderRealms(realms: [{realmId: " + localId + ", realmIndex: 5}, {realmId: " + realmId + ", realmIndex: 2}]) }");
        graphql(ADMIN, "mutation { updateRealmGroups(realmId: " + realmId + ", groupNames: [\"ops\", \"devs\"]) }");
        JSONObject realm = graphql(ADMIN, "{ ldapRealm(id: " + realmId + ") { url systemPassword realmIndex realmGroups { groupName } } }")
                .getJSONObject("data").getJSONObject("ldapRealm");
        assertEquals("ldap://directory:389 ****** 0", realm.getString("url") + " " + realm.getString("systemPassword") + " " + realm.getInt("realmIndex"));
        assertEquals(List.of("devs", "ops"), realm.getJSONArray("realmGroups").toList().stream().map(g -> ((Map<?, ?>) g).get("groupName")).sorted().toList());
        // Exactly one realm row still holds the password given at creation, so the mask sent in
        // the patch did not overwrite it.
        assertEquals(1L, CSSTestServer.queryLong("SELECT COUNT(*) FROM FF.FLX_REALM WHERE SEC_ATTRIBUTE1 = 's3cret'"));
        // the connection test and the group refresh bind with the stored password behind the mask
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Only cn=sys binds, and only with the password stored for the realm, which the settings
        // below send masked.
        config.addAdditionalBindCredentials("cn=sys", "s3cret");
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        // A single group, qa, whose member is cn=sys; the group filter (cn=qa) below matches it.
        directory.add("dn: cn=qa,dc=example,dc=com", "objectClass: groupOfNames", "cn: qa", "member: cn=sys");
        directory.startListening();
        try {
            String settings = "{realmId: " + realmId + ", url: \"ldap://127.0.0.1:" + directory.getListenPort() + "\", systemUserName: \"cn=sys\", systemPassword: \"******\", followReferrals: false,"
                    + " userSearchBase: \"dc=example,dc=com\", userSearchFilter: \"(uid={0})\", groupSearchBase: \"dc=example,dc=com\", groupSearchFilter: \"(cn=qa)\"}";
            // A null message from the connection test means the bind worked.
            assertTrue(graphql(ADMIN, "mutation { testRealmConnection(input: " + settings + ") { message } }").getJSONObject("data")
                    .getJSONObject("testRealmConnection").isNull("message"));
            assertTrue(graphql(ADMIN, "mutation { refreshExternalGroups(input: " + settings + ") { groupName } }").toString().contains("cn=qa,dc=example,dc=com"));
        } finally {
            // Runs in finally, so the listener is closed even when an assertion fails.
            directory.shutDown(true);
        }
        // external groups are kept by hand for SSO realms only
        assertTrue(graphql(ADMIN, "mutation { createExternalGroup(input: {realmId: " + realmId + ", groupName: \"qa\"}) { groupName } }").toString().contains("FSEC-06529"));

        createUser("ivan");
        // ivan is not an administrator; his delete fails with FSVC-00001 and the realm stays.
        assertTrue(graphql("ivan:" + PASSWORD, "mutation { deleteRealm(id: " + realmId + ") }").toString().contains("FSVC-00001"));
        graphql(ADMIN, "mutation { deleteRealm(id: " + realmId + ") }");
        // After the administrator's delete, neither the realm row nor its group rows remain, so
        // the sum is 0.
        assertEquals(0L, CSSTestServer.queryLong("SELECT COUNT(*) FROM FF.FLX_REALM_GROUP WHERE REALM_ID = " + realmId)
                + CSSTestServer.queryLong("SELECT COUNT(*) FROM FF.FLX_REALM WHERE REALM_ID = " + realmId));
    }

    /** A request to the URL with Basic credentials, or else in the client's session as the web interface sends it. */
    private static HttpResponse<String> send(HttpClient pClient, String pURL, String pCredentials, String pJson) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(pURL));
        // Without credentials, the x-keep-session header goes with the request instead, and the
        // client's cookies carry the session.
        if (pCredentials != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(pCredentials.getBytes(StandardCharsets.UTF_8)));
        } else {
            request.header("x-keep-session", "1");
        }
        // With no JSON body the builder's default method, GET, is used.
        if (pJson != null) {
            request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(pJson));
        }
        return pClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The server started by its start class in a process of its own, on the roots under pRoot, once it answers. */
    private static Process startServer(File pRoot, String pRest) throws Exception {
        // The child JVM uses the same java binary and class path, with the port and both roots
        // passed as system properties. Its output is appended to server.log in pRoot.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-D" + CSSServerMain.PORT_SYSTEM_PROPERTY + "=" + URI.create(pRest).getPort(),
                "-D" + CSSModelConstants.INSTALL_ROOT_SYSTEM_PROPERTY + "=" + new File(pRoot, "application"),
                "-D" + CSSModelConstants.ARTIFACTS_ROOT_SYSTEM_PROPERTY + "=" + new File(pRoot, "artifacts"), CSSServerMain.class.getName())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(pRoot, "server.log"))).start();
        // Tries every 100 ms, up to 1200 times (about 2 minutes), and stops early if the process
        // exits. A ConnectException means the server is not listening yet; any response counts as
        // started.
        for (int i = 0; i < 1200 && server.isAlive(); i++) {
            try {
                send(HttpClient.newHttpClient(), pRest + "init", null, null);
                return server;
            } catch (ConnectException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("The server did not start; see " + new File(pRoot, "server.log"));
    }

    /** The startup page, which sends a visitor to the SSO callback, then the callback with the credentials. */
    private static HttpResponse<String> ssoSignIn(HttpClient pClient, String pRest, String pCredentials) throws Exception {
        // The startup page redirects a visitor without a session to the callback URL, which must
        // be absolute for send.
        String callback = send(pClient, pRest + "init", null, null).headers().firstValue("Location").orElseThrow();
        assertTrue(callback.endsWith("/css/callback?client_name=IndirectBasicAuthClient"), callback);
        return send(pClient, callback, pCredentials, null);
    }

    @Test
    void ssoSignInThroughTheCallback() throws Exception {
        // The roots sit inside the fixture's temporary tree, so this server does not share files
        // with the shared one.
        File root = Files.createTempDirectory(CSSTestServer.ROOT.toPath(), "sso").toFile();
        String rest;
        // Binding port 0 and closing the socket straight away finds a free port for the child
        // server.
        try (ServerSocket socket = new ServerSocket(0)) {
            rest = "http://127.0.0.1:" + socket.getLocalPort() + "/css/rest/v2/";
        }
        HttpClient client = HttpClient.newHttpClient();
        Process server = startServer(root, rest);
        try {
            // A fresh server needs its own registration. serverURL is the REST root with
            // /css/rest/v2/ removed.
            assertEquals(200, send(client, rest + "registration", null, "{\"userName\": \"admin\", \"password\": \"" + ADMIN_PASSWORD + "\", \"serverURL\": \""
                    + rest.replace("/css/rest/v2/", "") + "\"}").statusCode());
            String createUser = "mutation { createUser(input: {userName: \"sam\", firstName: \"Sam\", lastName: \"User\", email: \"sam@example.com\", password: \""
                    + PASSWORD + "\", isActive: true, localUser: true}) { userId } }";
            long userId = new JSONObject(send(client, rest + "graphql", ADMIN, new JSONObject().put("query", createUser).toString()).body())
                    .getJSONObject("data").getJSONObject("createUser").getLong("userId");
            // The response names the realm that was enabled, fdSSO.
            assertTrue(send(client, rest + "graphql", ADMIN, "{\"query\": \"mutation { enableSsoRealm { realmName } }\"}").body().contains("fdSSO"));
            // the SSO configuration is read at the start
            server.destroy();
            server.waitFor();
            // Restarts on the same roots and port, so the registration and the new user remain.
            server = startServer(root, rest);

            // the local client of the default SSO configuration takes a password equal to the user name
            HttpClient browser = browser();
            // A 302 means the callback accepted the credentials. init then answers 303 in the same
            // session.
            assertEquals(302, ssoSignIn(browser, rest, "sam:sam").statusCode());
            assertEquals(303, send(browser, rest + "init", null, null).statusCode());
            // Sent with no credentials, so it succeeds only through the SSO session; the new
            // token's userId must be sam's.
            String token = send(browser, rest + "graphql", null, "{\"query\": \"mutation { createUserToken(input: {tokenName: \\\"sso\\\"}) { userId } }\"}").body();
            assertEquals(userId, new JSONObject(token).getJSONObject("data").getJSONObject("createUserToken").getLong("userId"), token);

            HttpClient wrong = browser();
            // A wrong password gets 401 at the callback, and no session is set up, so the GraphQL
            // call after it gets 401 too.
            assertEquals(401, ssoSignIn(wrong, rest, "sam:wrong").statusCode());
            assertEquals(401, send(wrong, rest + "graphql", null, "{\"query\": \"{ userByName(userName: \\\"sam\\\") { userName } }\"}").statusCode());
        } finally {
            // The child server is stopped even when an assertion fails; waitFor lets it exit
            // before the test ends.
            server.destroy();
            server.waitFor();
        }
    }

    /** The property of that key among the ones read (an item may be null where a value is empty). */
    private static JSONObject setting(JSONObject pResult, String pKey) {
        JSONArray properties = pResult.getJSONObject("data").getJSONObject("securitySettings").getJSONArray("properties");
        for (int i = 0; i < properties.length(); i++) {
            // optJSONObject gives null for items that are not objects, so those items are skipped.
            JSONObject property = properties.optJSONObject(i);
            if (property != null && pKey.equals(property.getString("dbPropertiesKey"))) {
                return property;
            }
        }
        // Fails with the whole result in the message when the key is missing.
        throw new AssertionError(pKey + " not in " + pResult);
    }
}
