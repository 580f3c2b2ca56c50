package jaltenix.css.model;

import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.css.model.api.CSSAPITransaction;
import jaltenix.css.model.jdbc.InitialRegistrationDBAccess;
import jaltenix.css.model.pojo.InitialRegistrationDataObject;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Test fixture: the server started as the start class will, on an H2 repository (Oracle mode)
 * created from the shipped FF and CSS DDL, with a plugin zip in the plugins root (metadata of
 * {@link Metadata}; its process cannot start, there is no plugin launcher on its class path), and
 * the initial registration done. Users: the administrator "admin", and "alice" and "bob" of the
 * groups "Planners" and "Others".
 */
public final class CSSTestServer {

    static final File ROOT;

    static {
        try {
            ROOT = Files.createTempDirectory("css-model-test").toFile();
            System.setProperty(CSSModelConstants.INSTALL_ROOT_SYSTEM_PROPERTY, new File(ROOT, "application").getPath());
            System.setProperty(CSSModelConstants.ARTIFACTS_ROOT_SYSTEM_PROPERTY, new File(ROOT, "artifacts").getPath());
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ContextFactory.class.getName());
            sql("CREATE SCHEMA FF", "CREATE SCHEMA CSS");
            runScript("/jaltenix/core/services/db/ff_schema.sql");
            runScript("/jaltenix/css/model/db/css_schema.sql");
            writePluginZip(new File(CSSServer.singleton().getPluginsInstallRootDirectory(), "test-plugin.zip"));

            CSSModule.singleton().startup();
            for (int i = 0; i < 600 && !CSSServer.singleton().isAutoUploadComplete(); i++) {
                Thread.sleep(100);
            }
            sql("INSERT INTO FF.FLX_GROUP VALUES (900001, 'CSS', NULL, 'Planners', 'Y', 'N', SYSDATE, 'test', SYSDATE, 'test', 1)",
                "INSERT INTO FF.FLX_GROUP VALUES (900002, 'CSS', NULL, 'Others', 'Y', 'N', SYSDATE, 'test', SYSDATE, 'test', 1)",
                "INSERT INTO FF.FLX_PERMISSION VALUES (900011, 'CREATE', -1, 'PLAN', SYSDATE, 'test', SYSDATE, 'test', 1)",
                "INSERT INTO FF.FLX_GROUP_PERMISSION VALUES (900021, 900001, 900011, SYSDATE, 'test')",
                "INSERT INTO FF.FLX_GROUP_PERMISSION VALUES (900023, 900002, 900011, SYSDATE, 'test')",
                "INSERT INTO FF.FLX_PERMISSION VALUES (900012, 'READ', -1, 'ENVIRONMENT', SYSDATE, 'test', SYSDATE, 'test', 1)",
                "INSERT INTO FF.FLX_GROUP_PERMISSION VALUES (900022, 900002, 900012, SYSDATE, 'test')");
            for (String user : List.of("alice", "bob")) {
                sql("INSERT INTO FF.FLX_USER (USER_ID, IS_ACTIVE, LOCAL_USER, USER_NAME, CREATED_ON, CREATED_BY, UPDATED_ON, UPDATED_BY) VALUES ("
                        + (user.equals("alice") ? 900101 : 900102) + ", 'Y', 'Y', '" + user + "', SYSDATE, 'test', SYSDATE, 'test')");
            }

            FlexContext.singleton().getUserProfile().setUserName("setup");
            FlexCoreContext.singleton().initiateInternalExecution();
            InitialRegistrationDataObject registration = new InitialRegistrationDataObject();
            registration.setUserName("admin");
            registration.setFirstName("Ada");
            registration.setLastName("Admin");
            registration.setEmail("admin@example.com");
            registration.setPassword("Secret#123");
            registration.setServerURL("http://localhost:8448");
            try (CSSAPITransaction transaction = new CSSAPITransaction("initialRegistration")) {
                new InitialRegistrationDBAccess(transaction).initialRegistration(registration);
                transaction.commit();
            }
            FlexCoreContext.singleton().endInternalExecution();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private CSSTestServer() {
    }

    /**
     * Makes the user (admin, alice or bob) the current user, with the groups he belongs to.
     */
    public static void actAs(String pUserName) {
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        profile.setUserName(pUserName);
        profile.setUserInternalId(queryLong("SELECT USER_ID FROM FF.FLX_USER WHERE USER_NAME = '" + pUserName + "'"));
        profile.setRoles(Map.of("admin", List.of("CSS Administrators"), "alice", List.of("Planners"), "bob", List.of("Others")).get(pUserName));
    }

    public static Long queryLong(String pSQL) {
        try (Connection connection = ContextFactory.DATA_SOURCE.getConnection(); Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery(pSQL)) {
            return rs.next() ? rs.getLong(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    static void sql(String... pStatements) throws SQLException {
        try (Connection connection = ContextFactory.DATA_SOURCE.getConnection(); Statement statement = connection.createStatement()) {
            for (String sql : pStatements) {
                statement.execute(sql);
            }
        }
    }

    private static void runScript(String pResource) throws Exception {
        try (InputStream in = CSSTestServer.class.getResourceAsStream(pResource)) {
            String ddl = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            sql(ddl.split(";\\s*\\n"));
        }
    }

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
            new JarOutputStream(jar).close();
            zip.write(jar.toByteArray());
            zip.putNextEntry(new ZipEntry("core/"));
        }
    }

    /**
     * Answers every JNDI lookup with the H2 data source (a class of its own, so the server's
     * threads can reach it while the fixture is still starting).
     */
    public static class ContextFactory implements InitialContextFactory {

        static final JdbcDataSource DATA_SOURCE = new JdbcDataSource();

        static {
            DATA_SOURCE.setURL("jdbc:h2:mem:cssmodel;MODE=Oracle;DB_CLOSE_DELAY=-1");
        }

        @Override
        public Context getInitialContext(Hashtable<?, ?> pEnvironment) {
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
                    (proxy, method, args) -> "lookup".equals(method.getName()) ? DATA_SOURCE : null);
        }
    }

    /**
     * Plain-JSON metadata: module GL (licence area NONE, which the default licence grants) and AP
     * (area FINANCIALS), the run option OUTPUT_FORMAT and a user preference with a default.
     */
    public static class Metadata implements IMetadataSource {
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
            return content == null ? null : new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
