/*
 * Builds the test database and the runtime pieces the services need. These are an H2 data source,
 * a JNDI factory that hands it out, the shipped FF DDL, one sequence row, a context user and a
 * security manager. create must run before any transaction is opened. While tests run, sPermitted
 * decides both permission checks.
 */
package jaltenix.core.services;

import jaltenix.core.services.security.FlexSecurityManagerFactory;
import jaltenix.core.services.security.FlexShiroConsolidatedPermissions;
import jaltenix.core.services.security.IFlexSecurityManager;
import jaltenix.ff.common.core.context.FlexContext;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Test helper: an in-memory H2 repository (Oracle mode) with the shipped FF DDL, bound in JNDI
 * under the name the transactions look up, a user in the context and a security manager that
 * grants what {@link #sPermitted} says.
 */
public class H2Repository {

    static final JdbcDataSource DATA_SOURCE = new JdbcDataSource();
    public static volatile boolean sPermitted = true;

    public static class Factory implements InitialContextFactory {
        @Override
        public Context getInitialContext(Hashtable<?, ?> pEnvironment) {
            // Every lookup, whatever the name, returns the one data source; any other Context
            // method returns null.
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[]{Context.class},
                (proxy, method, args) -> "lookup".equals(method.getName()) ? DATA_SOURCE : null);
        }
    }

    /**
     * Creates a fresh database of the given name and points the repository at it.
     */
    public static void create(String pName) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the last connection closes,
        // so the tables built here survive until the JVM ends.
        DATA_SOURCE.setURL("jdbc:h2:mem:" + pName + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Factory.class.getName());
        try (InputStream in = H2Repository.class.getResourceAsStream("/jaltenix/core/services/db/ff_schema.sql");
             Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA FF");
            // Comment lines are blanked first, and statements are split only on a semicolon that
            // ends a line, so a semicolon inside a line does not cut a statement in two.
            String ddl = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String sql : ddl.split(";\\s*\\n")) {
                if (!sql.isBlank()) {
                    statement.execute(sql);
                }
            }
            // With NEXT_VALUE 1000 and BLOCK_SIZE 5, SequenceGenerator's first reserve serves ids
            // 1000 to 1004 and moves NEXT_VALUE to 1005.
            statement.execute("INSERT INTO FF.FLX_SEQUENCE (SEQUENCE_NAME, NEXT_VALUE, BLOCK_SIZE) VALUES ('CONFIGURATION_SEQ', 1000, 5)");
        }
        FlexContext.singleton().getUserProfile().setUserName("tester");
        FlexSecurityManagerFactory.registerFlexSecurityManager(new IFlexSecurityManager() {
            public boolean isActionPermitted(String pObjectType, String pActionType, Long pObjectId) {
                return sPermitted;
            }

            public boolean isAdministrator() {
                return sPermitted;
            }

            public FlexShiroConsolidatedPermissions getGroupPermissions(String pGroupName) {
                return new FlexShiroConsolidatedPermissions();
            }
        });
    }
}
