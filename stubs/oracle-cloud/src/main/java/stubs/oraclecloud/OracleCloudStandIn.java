/*
 * Stand-in for Oracle Cloud, not the product and not Oracle's code. One small HTTP server on
 * 127.0.0.1 that answers what the Oracle Cloud plugin calls: the sign-in and setup screens
 * (SetupPages), the REST data loads (DataLoadService) and the BI Publisher SOAP services
 * (BiPublisherService). It keeps its own data in an embedded H2 database in Oracle mode.
 */
package stubs.oraclecloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OracleCloudStandIn implements AutoCloseable {

    /** System property holding the port to listen on; 0 picks any free port. */
    public static final String PORT_SETTING = "jaltenix.oraclecloud.standin.port";

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final String mJdbcUrl = "jdbc:h2:mem:oraclecloud" + System.nanoTime() + ";MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
    private final Connection mKeepAlive;

    public OracleCloudStandIn(int pPort) throws IOException, SQLException {
        mKeepAlive = DriverManager.getConnection(mJdbcUrl);
        try (InputStream in = getClass().getResourceAsStream("oracle-cloud.sql")) {
            for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";")) {
                if (!statement.isBlank()) {
                    mKeepAlive.createStatement().execute(statement);
                }
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", pPort), 0);
        SetupPages pages = new SetupPages(this);
        DataLoadService loads = new DataLoadService(this);
        BiPublisherService bi = new BiPublisherService(this);
        mServer.createContext("/fscmUI/faces/", pages::handle);
        mServer.createContext("/login", pages::handleLogin);
        mServer.createContext("/hcmRestApi/resources/11.13.18.05/dataLoadDataSets", loads::handleHcm);
        mServer.createContext("/fscmRestApi/resources/11.13.18.05/setupTaskCSVImports", loads::handleSetupCsv);
        mServer.createContext("/xmlpserver/services/v2/", bi::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public static void main(String[] args) throws Exception {
        OracleCloudStandIn standIn = new OracleCloudStandIn(Integer.getInteger(PORT_SETTING, 8099));
        System.out.println("Oracle Cloud stand-in listening on " + standIn.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Runs a query against the stand-in's own tables; rows are keyed by upper-case column label. */
    public List<Map<String, Object>> query(String pSql, Object... pParams) throws SQLException {
        try (Connection c = DriverManager.getConnection(mJdbcUrl); PreparedStatement ps = prepare(c, pSql, pParams);
             ResultSet rs = ps.executeQuery()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    if (value instanceof Blob blob) {
                        value = blob.getBytes(1, (int) blob.length());
                    } else if (value instanceof Clob clob) {
                        value = clob.getSubString(1, (int) clob.length());
                    }
                    row.put(rs.getMetaData().getColumnLabel(i), value);
                }
                rows.add(row);
            }
            return rows;
        }
    }

    int update(String pSql, Object... pParams) throws SQLException {
        try (Connection c = DriverManager.getConnection(mJdbcUrl); PreparedStatement ps = prepare(c, pSql, pParams)) {
            return ps.executeUpdate();
        }
    }

    Connection connection() throws SQLException {
        return DriverManager.getConnection(mJdbcUrl);
    }

    private static PreparedStatement prepare(Connection pConnection, String pSql, Object... pParams) throws SQLException {
        PreparedStatement ps = pConnection.prepareStatement(pSql);
        for (int i = 0; i < pParams.length; i++) {
            ps.setObject(i + 1, pParams[i]);
        }
        return ps;
    }

    boolean isUser(String pUser, String pPassword) throws SQLException {
        return !query("select 1 from fnd_users where username = ? and password = ?", pUser, pPassword).isEmpty();
    }

    /** Checks an HTTP Basic Authorization header against the stand-in's users. */
    boolean isAuthorized(HttpExchange pExchange) throws SQLException {
        // Only HTTP Basic credentials that match a row of fnd_users pass, so a bearer token, which
        // Oracle Cloud REST APIs also accept, is refused by this stub.
        String header = pExchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return credentials.length == 2 && isUser(credentials[0], credentials[1]);
    }

    static String readBody(HttpExchange pExchange) throws IOException {
        try (InputStream in = pExchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void send(HttpExchange pExchange, int pStatus, String pContentType, String pBody) throws IOException {
        byte[] bytes = pBody.getBytes(StandardCharsets.UTF_8);
        pExchange.getResponseHeaders().set("Content-Type", pContentType + "; charset=UTF-8");
        pExchange.sendResponseHeaders(pStatus, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = pExchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() throws SQLException {
        mServer.stop(0);
        mExecutor.shutdownNow();
        mKeepAlive.createStatement().execute("shutdown");
        mKeepAlive.close();
    }
}
