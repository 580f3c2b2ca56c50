/*
 * Boots one shared server for the whole test JVM in the static initializer. It points the install
 * and artifacts roots at a fresh temporary directory, writes a small plugin zip and starts the
 * server with it. It then seeds groups, permissions and two users straight through JDBC and posts
 * the initial registration over HTTP. Tests call actAs to set the profile in FlexContext before
 * calling the model APIs in process, post for the REST side, and queryLong or sql to prepare or
 * check rows. The initializer runs the first time any test touches a static member, so the first
 * test class pays for the startup.
 */
package jaltenix.css.model;

import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.css.model.server.CSSServerMain;
import jaltenix.css.model.server.CSSServerMain.Repository;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test fixture: the server started by its start class in temporary roots, with a plugin zip
 * (metadata of {@link Metadata}; its process cannot start, there is no plugin launcher on its class
 * path), and the initial registration sent over HTTP. Users: the administrator "admin", and "alice"
 * and "bob" (no password) of the groups "Planners" and "Others".
 */
public final class CSSTestServer {

    /**
     * The registration below sends this password, and ServerJobsTest reuses it for the
     * administrator's Basic credentials and logins.
     */
    public static final String ADMIN_PASSWORD = "Secret#123";
    /**
     * Package-private so that ServerJobsTest can place a second server's roots inside this
     * temporary tree.
     */
    static final File ROOT;
    /** The REST root of the server (http://127.0.0.1:port/css/rest/v2/). */
    public static final String REST;
    /** The answer to the initial registration the fixture sends. */
    public static final HttpResponse<String> REGISTRATION;

    static {
        try {
            ROOT = Files.createTempDirectory("css-model-test").toFile();
            // Both roots are set as system properties before the start call below, so they are
            // already in place when the server starts.
            System.setProperty(CSSModelConstants.INSTALL_ROOT_SYSTEM_PROPERTY, new File(ROOT, "application").getPath());
            System.setProperty(CSSModelConstants.ARTIFACTS_ROOT_SYSTEM_PROPERTY, new File(ROOT, "artifacts").getPath());
            File pluginZip = new File(ROOT, "test-plugin.zip");
            // Used only when the css.test.pluginZips property is absent; the zip's plugin.json
            // names Metadata as the metadata source.
            writePluginZip(pluginZip);
            // PluginJobsTest's run names the plugin zips that 007_cloud and 008_ebs build instead (see the pom)
            String zips = System.getProperty("css.test.pluginZips");
            // Port 0 leaves the choice of port to the server, and getPort on the returned object
            // gives the real one for REST. The zips property is split on commas with no trimming,
            // so "a.zip,b.zip" gives two paths.
            REST = "http://127.0.0.1:" + CSSServerMain.start(0, zips == null ? new String[] { pluginZip.getPath() } : zips.split(",")).getPort()
                    + "/css/rest/v2/";

            // Planners (900001) gets CREATE on PLAN. Others (900002) gets CREATE on PLAN and READ
            // on ENVIRONMENT. PlanPermissionTest relies on these ids and grants.
            sql("INSERT INTO FF.FLX_GROUP VALUES (900001, 'CSS', NULL, 'Planners', 'Y', 'N', SYSDATE, 'test', SYSDATE, 'test', 1)",
                "INSERT INTO FF.FLX_GROUP VALUES (900002, 'CSS', NULL, 'Others', 'Y', 'N', SYSDATE, 'test', SYSDATE, 'test', 1)",
                "INSERT INTO FF.FLX_PERMISSION VALUES (900011, 'CREATE', -1, 'PLAN', SYSDATE, 'test', SYSDATE, 'test', 1)",
                "INSERT INTO FF.FLX_GROUP_PERMISSION VALUES (900021, 900001, 900011, SYSDATE, 'test')",
                "INSERT INTO FF.FLX_GROUP_PERMISSION VALUES (900023, 900002, 900011, SYSDATE, 'test')",
                "INSERT INTO FF.FLX_PERMISSION VALUES (900012, 'READ', -1, 'ENVIRONMENT', SYSDATE, 'test', SYSDATE, 'test', 1)",
                "INSERT INTO FF.FLX_GROUP_PERMISSION VALUES (900022, 900002, 900012, SYSDATE, 'test')");
            // alice gets id 900101 and bob 900102. No FLX_USER_GROUP rows link them to groups;
            // actAs supplies their group names as roles instead.
            for (String user : List.of("alice", "bob")) {
                sql("INSERT INTO FF.FLX_USER (USER_ID, IS_ACTIVE, LOCAL_USER, USER_NAME, CREATED_ON, CREATED_BY, UPDATED_ON, UPDATED_BY) VALUES ("
                        + (user.equals("alice") ? 900101 : 900102) + ", 'Y', 'Y', '" + user + "', SYSDATE, 'test', SYSDATE, 'test')");
            }
            // The response is stored rather than checked, so a refused registration does not abort
            // the initializer. ServerJobsTest.initialRegistration asserts its status.
            REGISTRATION = post("registration", null, "{\"userName\": \"admin\", \"firstName\": \"Ada\", \"lastName\": \"Admin\","
                    + " \"email\": \"admin@example.com\", \"password\": \"" + ADMIN_PASSWORD + "\", \"serverURL\": \"http://localhost:8448\"}");
        } catch (Exception e) {
            // Failing here fails class initialization. Later uses of the class then get
            // NoClassDefFoundError instead of this cause.
            throw new ExceptionInInitializerError(e);
        }
    }

    private CSSTestServer() {
    }

    /**
     * A JSON POST to the REST root, with Basic credentials ("user:password", or "token:") when given.
     */
    public static HttpResponse<String> post(String pPath, String pCredentials, String pJson) throws Exception {
        // pPath is relative to REST, with no leading slash; for example "graphql" gives
        // .../css/rest/v2/graphql.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(REST + pPath)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(pJson));
        if (pCredentials != null) {
            // For a token, "token:" encodes the token as the user name with an empty password.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(pCredentials.getBytes(StandardCharsets.UTF_8)));
        }
        // A new client with no cookie handler is used for each call, so no session carries over
        // between calls. Each request is authenticated only by the header it carries.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Makes the user (admin, alice or bob) the current user, with the groups he belongs to.
     */
    public static void actAs(String pUserName) {
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        profile.setUserName(pUserName);
        // The id is looked up by name; an unknown name gives null from queryLong.
        profile.setUserInternalId(queryLong("SELECT USER_ID FROM FF.FLX_USER WHERE USER_NAME = '" + pUserName + "'"));
        // Any name other than the three in the map gets null roles.
        profile.setRoles(Map.of("admin", List.of("CSS Administrators"), "alice", List.of("Planners"), "bob", List.of("Others")).get(pUserName));
    }

    /**
     * Returns the first column of the first row, or null when there is no row. A SQL NULL reads as
     * 0 because getLong returns 0 for it. A COUNT(*) query always returns a row.
     */
    public static Long queryLong(String pSQL) {
        try (Connection connection = Repository.DATA_SOURCE.getConnection(); Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery(pSQL)) {
            return rs.next() ? rs.getLong(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The statements run in the given order on one connection. The first one that fails throws
     * SQLException, and the ones after it are not run.
     */
    public static void sql(String... pStatements) throws SQLException {
        try (Connection connection = Repository.DATA_SOURCE.getConnection(); Statement statement = connection.createStatement()) {
            for (String sql : pStatements) {
                statement.execute(sql);
            }
        }
    }

    /**
     * The zip has three entries: the plugin.json descriptor, an empty jar under lib/ and an empty
     * core/ directory entry. mkdirs creates any missing parent directories first.
     */
    private static void writePluginZip(File pZip) throws Exception {
        pZip.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pZip))) {
            zip.putNextEntry(new ZipEntry("plugin.json"));
            zip.write(("{\"code\": \"TESTCLOUD\", \"name\": \"Test Cloud\", \"version\": \"1.0\", \"applicationType\": \"ORACLE_CLOUD\","
                    + " \"metadataSourceImpl\": \"" + Metadata.class.getName() + "\","
                    + " \"environmentImpl\": \"jaltenix.css.model.environment.CSSEnvironmentDelegate\","
                    + " \"operations\": [{\"type\": \"REPORT\", \"impl\": \"jaltenix.css.report.ReportPluginOperation\"}]}").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("lib/test-plugin.jar"));
            java.io.ByteArrayOutputStream jar = new java.io.ByteArrayOutputStream();
            // Closing the stream straight away leaves a jar with no entries in the buffer.
            new JarOutputStream(jar).close();
            zip.write(jar.toByteArray());
            // The trailing slash makes this a directory entry with no data.
            zip.putNextEntry(new ZipEntry("core/"));
        }
    }

    /**
     * Plain-JSON metadata: module GL (licence area NONE, which the default licence grants) and AP
     * (area FINANCIALS), the run option OUTPUT_FORMAT and a user preference with a default.
     */
    public static class Metadata implements IMetadataSource {
        /**
         * GL sits under a group with licence area NONE and AP under FINANCIALS. RequestRunTest
         * depends on this split, and on the preference default showing up in a request's run
         * options.
         */
        private static final Map<String, String> FILES = Map.of(
                "Modules.json", "[{\"code\": \"GL\", \"name\": \"General Ledger\"}, {\"code\": \"AP\", \"name\": \"Payables\"}]",
                "ModuleGroups.json", """
                        [{"code": "ROOT", "name": "All", "moduleGroups": [
                          {"code": "BASE", "name": "Base", "licenseArea": "NONE", "modules": [{"code": "GL"}]},
                          {"code": "FIN", "name": "Financials", "licenseArea": "FINANCIALS", "modules": [{"code": "AP"}]}]}]""",
                "EntityTypes.json", "[]",
                "FilterSqls.json", "[]",
                "RunOptions.json", """
                        [{"code": "ROOT", "name": "Run Options", "options": [
                          {"code": "OUTPUT_FORMAT", "name": "Output Format", "dataType": "String"}]}]""",
                "UserPreferences.json", """
                        [{"code": "ROOT", "name": "Preferences", "preferences": [
                          {"code": "FIELD_LABEL_BACKGROUND_COLOR", "name": "Label Color", "dataType": "String", "defaultValue": "#DCE6F1"}]}]""",
                "EnvironmentProperties.json", "[]");

        @Override
        public InputStream getMetadataStream(String pFileName) {
            String content = FILES.get(pFileName);
            // Any file name not in the map gets null rather than an empty stream.
            return content == null ? null : new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
