package jaltenix.css.model.server;

import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.shiro.FlexShiroWebEnvironment;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.ws.rest.FlexInitREST;
import jaltenix.core.ws.rest.FlexLoginREST;
import jaltenix.css.model.CSSModelConstants;
import jaltenix.css.model.CSSModule;
import jaltenix.css.model.CSSServer;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.shiro.web.env.EnvironmentLoader;
import org.apache.shiro.web.env.EnvironmentLoaderListener;
import org.apache.shiro.web.servlet.ShiroFilter;
import org.apache.shiro.web.util.WebUtils;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.h2.jdbcx.JdbcDataSource;

/**
 * Starts the CSS server: the H2 repository (schemas FF and CSS created from the shipped DDL when
 * empty) bound in JNDI as jdbc/flexdbDS, the CSS module and the security bots, and an embedded
 * Tomcat with Shiro, the REST resources (Jersey) and the GraphQL endpoint under /css. Program
 * arguments are plugin zips, copied into the plugins root for the auto upload to install.
 */
public class CSSServerMain {
    private static final String CLZ_NAM = CSSServerMain.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public static final String PORT_SYSTEM_PROPERTY = "jaltenix.css.server.port";

    private final Tomcat mTomcat = new Tomcat();

    public static void main(String[] pArgs) throws Exception {
        // Port 8448 unless the system property sets one.
        CSSServerMain server = start(Integer.getInteger(PORT_SYSTEM_PROPERTY, 8448), pArgs);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        // Blocks until Tomcat's server receives its shutdown command.
        server.mTomcat.getServer().await();
    }

    /**
     * Starts the server on the port (0: any free port) with the given plugin zips.
     */
    public static CSSServerMain start(int pPort, String... pPluginZips) throws Exception {
        final String methodName = "start";
        // Existing system properties win; only unset ones default to folders under ~/css/.
        String home = System.getProperty("user.home") + "/css/";
        System.setProperty(CSSModelConstants.INSTALL_ROOT_SYSTEM_PROPERTY, System.getProperty(CSSModelConstants.INSTALL_ROOT_SYSTEM_PROPERTY, home + "application"));
        System.setProperty(CSSModelConstants.ARTIFACTS_ROOT_SYSTEM_PROPERTY, System.getProperty(CSSModelConstants.ARTIFACTS_ROOT_SYSTEM_PROPERTY, home + "artifacts"));
        File applicationRoot = CSSServer.singleton().getApplicationRootDirectory();
        // Opened before the module starts, because opening also installs the JNDI factory that
        // resolves the repository.
        Repository.open(new File(applicationRoot, "repository/css"));

        File pluginsRoot = CSSServer.singleton().getPluginsInstallRootDirectory();
        pluginsRoot.mkdirs();
        for (String zip : pPluginZips) {
            File source = new File(zip);
            // A zip with the same file name replaces the copy from an earlier run.
            Files.copy(source.toPath(), new File(pluginsRoot, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        CSSModule.singleton().startup();
        // The security bots draw ids from the sequence blocks that the auto upload loads.
        for (int i = 0; !CSSServer.singleton().isAutoUploadComplete(); i++) {
            // 6000 polls of 100 ms: the server gives up after 10 minutes.
            if (i == 6000) {
                throw new IllegalStateException("The auto upload did not complete");
            }
            Thread.sleep(100);
        }
        FlexCoreSecurityServicesAPIExecutor.singleton().startup();

        CSSServerMain server = new CSSServerMain();
        Tomcat tomcat = server.mTomcat;
        tomcat.setBaseDir(new File(applicationRoot, "tomcat").getPath());
        tomcat.setPort(pPort);
        // Creates the default connector; without this call Tomcat would not listen on the port.
        tomcat.getConnector();
        org.apache.catalina.Context context = tomcat.addContext("/" + FlexSettingsProviderFactory.getInstance().getApplicationContextRoot(), null);
        // The Shiro environment is created by the listener when the context starts.
        context.addParameter(EnvironmentLoader.ENVIRONMENT_CLASS_PARAM, "jaltenix.core.security.shiro.FlexShiroWebEnvironment");
        context.addApplicationListener(EnvironmentLoaderListener.class.getName());
        // The REST resources set the user of the request into FlexContext and not all of them
        // clear it; a pooled thread must not carry it into the next request.
        addFilter(context, "flexContext", (pRequest, pResponse, pChain) -> {
            try {
                pChain.doFilter(pRequest, pResponse);
            } finally {
                FlexContext.singleton().removeRootContext();
            }
        });
        addFilter(context, "shiro", new ShiroFilter());
        ResourceConfig rest = new ResourceConfig(FlexLoginREST.class, FlexInitREST.class, InitialRegistrationREST.class, GraphQLREST.class, JacksonFeature.class);
        Tomcat.addServlet(context, "rest", new ServletContainer(rest));
        context.addServletMappingDecoded("/rest/*", "rest");
        // Tomcat runs the filters only for a path that a servlet maps: Shiro's rules outside /rest/
        // (the SSO /callback, /logout) need the default servlet on the rest of the context.
        Tomcat.addServlet(context, "default", new DefaultServlet());
        context.addServletMappingDecoded("/", "default");
        tomcat.start();
        // Only after start does the listener's Shiro environment exist to be read.
        CSSServer.singleton().setSSOEnabled(((FlexShiroWebEnvironment) WebUtils.getRequiredWebEnvironment(context.getServletContext())).isSSOEnabled());
        // Reads the bound port, which differs from the argument when 0 was passed.
        LOG.logInfo(methodName, "CSS server started on port {0}", String.valueOf(server.getPort()));
        return server;
    }

    private static void addFilter(org.apache.catalina.Context pContext, String pName, Filter pFilter) {
        FilterDef def = new FilterDef();
        def.setFilterName(pName);
        def.setFilter(pFilter);
        pContext.addFilterDef(def);
        FilterMap map = new FilterMap();
        map.setFilterName(pName);
        // Mapped for every dispatcher type, so forwards, includes and error dispatches are
        // filtered too.
        map.addURLPattern("/*");
        for (DispatcherType type : DispatcherType.values()) {
            map.setDispatcher(type.name());
        }
        pContext.addFilterMap(map);
    }

    public int getPort() {
        return mTomcat.getConnector().getLocalPort();
    }

    /**
     * Stops serving, then the bots and the CSS module.
     */
    public void stop() {
        final String methodName = "stop";
        // Flagged before anything stops, so the rest of the server can tell a shutdown from a
        // failure.
        CSSServer.singleton().setShuttingDown(true);
        try {
            mTomcat.stop();
            mTomcat.destroy();
        } catch (LifecycleException e) {
            LOG.logWarning(methodName, e, "Stopping Tomcat failed");
        }
        FlexCoreSecurityServicesAPIExecutor.singleton().shutdown();
        CSSModule.singleton().shutdown();
    }

    /**
     * The repository: an H2 database in Oracle mode, answered to every JNDI lookup (the name the
     * transactions and realms look up is java:comp/env/jdbc/flexdbDS), so every thread reaches it.
     */
    public static class Repository implements InitialContextFactory {
        /**
         * One data source shared by every JNDI lookup and by open.
         */
        public static final JdbcDataSource DATA_SOURCE = new JdbcDataSource();

        /**
         * Opens the database at the path, creating the schemas FF and CSS when it has none.
         */
        public static void open(File pPath) throws Exception {
            // H2 fails on the realm group queries' row-value IN lists unless that IN-list optimisation is off
            DATA_SOURCE.setURL("jdbc:h2:" + pPath.getAbsolutePath() + ";MODE=Oracle;DB_CLOSE_DELAY=-1;OPTIMIZE_IN_LIST=FALSE");
            // Every InitialContext created without its own factory uses Repository from now on.
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Repository.class.getName());
            try (Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement();
                    ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'FF'")) {
                rs.next();
                if (rs.getInt(1) == 0) {
                    statement.execute("CREATE SCHEMA FF");
                    statement.execute("CREATE SCHEMA CSS");
                    runScript(statement, "/jaltenix/core/services/db/ff_schema.sql");
                    runScript(statement, "/jaltenix/css/model/db/css_schema.sql");
                }
            }
        }

        private static void runScript(Statement pStatement, String pResource) throws Exception {
            try (InputStream in = CSSServerMain.class.getResourceAsStream(pResource)) {
                // Only whole-line comments are removed; a trailing comment after SQL on the same
                // line stays.
                String ddl = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
                // Statements end at a semicolon followed by a newline. "A;\nB;\n" gives "A", "B"
                // and a blank tail, which is skipped.
                for (String sql : ddl.split(";\\s*\\n")) {
                    if (!sql.isBlank()) {
                        pStatement.execute(sql);
                    }
                }
            }
        }

        @Override
        public Context getInitialContext(Hashtable<?, ?> pEnvironment) {
            // Every lookup returns the data source whatever the name; all other Context methods
            // return null.
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
                    (proxy, method, args) -> "lookup".equals(method.getName()) ? DATA_SOURCE : null);
        }
    }
}
