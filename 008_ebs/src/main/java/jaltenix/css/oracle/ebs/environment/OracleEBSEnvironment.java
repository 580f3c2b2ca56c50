/*
 * Gives a CSS environment read access to an Oracle database through a UCP connection pool, running
 * SQL produced by the report SQL builders and mapping each row into a result value. Every query
 * goes through streamResultSetFromSql. It borrows a pooled connection, switches the session
 * NLS_LANGUAGE when a different one is requested, and makes up to three attempts on recoverable or
 * transient errors. It returns a stream whose close restores the language and releases the result
 * set, statement and connection. Most public methods drain and close that stream before returning;
 * getData hands the open stream to its caller. The pool belongs to the instance, is built on first
 * use and is destroyed by cleanup, after which the next query builds a new one.
 */
package jaltenix.css.oracle.ebs.environment;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.CSSEnvironmentTestResponse;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.pojo.CSSListDataSql;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.oracle.ebs.applicationSpecific.OracleEBSSpecificResolver;
import jaltenix.css.oracle.ebs.util.ResultSetStreamer;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.sql.EntitySQLBuilder;
import jaltenix.css.report.process.sql.FilterSQLBuilder;
import jaltenix.css.report.process.sql.ListDataSQLBuilder;
import jaltenix.css.report.process.sql.ModuleStepCountSQLBuilder;
import jaltenix.css.report.process.sql.ModuleStepSQLBuilder;
import jaltenix.css.report.process.sql.TranslationSQLBuilder;
import jaltenix.css.report.process.sql.adapter.OracleSQLAdapter;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.SQLTransientException;
import java.sql.Statement;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;
import oracle.ucp.jdbc.ConnectionInitializationCallback;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Each instance holds one connection pool and one language-name cache, and both are filled only on
 * demand.
 */
public class OracleEBSEnvironment extends CSSEnvironment {

    private static final FlexLogger LOG = FlexLogger.getLogger(OracleEBSEnvironment.class.getName());

    /**
     * Keys the constructor reads from the environment property map.
     */
    public static final String CSSORACLEEBS_JDBC_URL = "CSSORACLEEBS_JDBC_URL";
    public static final String CSSORACLEEBS_DB_USERNAME = "CSSORACLEEBS_DB_USERNAME";
    public static final String CSSORACLEEBS_DB_PASSWORD = "CSSORACLEEBS_DB_PASSWORD";
    /** System property naming the UCP connection factory class; Oracle's data source by default. */
    public static final String CONNECTION_FACTORY_CLASS_PROPERTY = "jaltenix.css.oracle.ebs.connectionFactoryClassName";

    /**
     * Set once from the property map; a missing key leaves the field null, which only surfaces
     * when the pool is built or a connection is requested.
     */
    private final String mJdbcUrl;
    private final String mUsername;
    private final String mPassword;
    /**
     * Null until the first getConnectionPool call and again after cleanup.
     */
    private PoolDataSource mConnectionPool;

    /**
     * Maps fnd_languages language_code to nls_language; getLanguageDisplayName fills it only while
     * it is empty.
     */
    private final Map<String, String> mLanguageDisplayNameCache = new HashMap<>();

    /**
     * Counts every attempt including the first, so a query is retried at most twice, each time
     * after a one second pause.
     */
    private static final int MAX_QUERY_RETRIES = 3;


    /**
     * Values under the three keys must be Strings; any other type fails the cast here with
     * ClassCastException.
     */
    public OracleEBSEnvironment(String pName, Map<String, Serializable> pProperties) {
        super(pName, pProperties);
        mJdbcUrl = (String) pProperties.get(CSSORACLEEBS_JDBC_URL);
        mUsername = (String) pProperties.get(CSSORACLEEBS_DB_USERNAME);
        mPassword = (String) pProperties.get(CSSORACLEEBS_DB_PASSWORD);
    }


    /**
     * Synchronized so that concurrent first callers create a single pool; later calls return the
     * stored instance.
     */
    private synchronized PoolDataSource getConnectionPool() throws SQLException {
        final String methodName = "getConnectionPool";

        if (mConnectionPool == null) {
            PoolDataSource pds = PoolDataSourceFactory.getPoolDataSource();
            LOG.logInfo(methodName, "Pool loaded from {0}", pds.getClass().getProtectionDomain().getCodeSource().getLocation().toString());
            // The password is never logged, only masked or reported as "null" when empty.
            LOG.logInfo(methodName, "Create pool using {0} {1} {2}", mJdbcUrl, mUsername, FlexCommonUtils.isEmpty(mPassword) ? "null" : "*****");

            // Basic Connection Setup
            pds.setConnectionFactoryClassName(System.getProperty(CONNECTION_FACTORY_CLASS_PROPERTY, "oracle.jdbc.pool.OracleDataSource"));
            pds.setURL(mJdbcUrl);
            pds.setUser(mUsername);
            pds.setPassword(mPassword);

            // Pool Size Configuration
            pds.setInitialPoolSize(1);
            pds.setMinPoolSize(1);
            pds.setMaxPoolSize(20);

            // Connection Validation
            pds.setValidateConnectionOnBorrow(true);
            pds.setSQLForValidateConnection("SELECT 1 FROM DUAL");

            // Connection Lifecycle Configuration
            pds.setInactiveConnectionTimeout(300);         // 5 minutes
            pds.setTimeToLiveConnectionTimeout(1800);      // 30 minutes
            pds.setConnectionWaitDuration(Duration.ofSeconds(30));

            // Leak Detection
            pds.setAbandonedConnectionTimeout(0);           // 0 = disabled
            pds.setConnectionHarvestTriggerCount(10);
            pds.setConnectionHarvestMaxCount(5);

            // Connection Reuse
            pds.setMaxConnectionReuseTime(600);              // 10 minutes
            pds.setSecondsToTrustIdleConnection(30);

            // Connection Properties
            pds.setConnectionProperty("oracle.net.CONNECT_TIMEOUT", "15000");  // 15 seconds
            pds.setConnectionProperty("oracle.jdbc.ReadTimeout", "300000");    // 5 minutes

            // Users other than APPS get APPS as their default schema
            if (!"APPS".equalsIgnoreCase(mUsername)) {
                pds.registerConnectionInitializationCallback(new ConnectionInitializationCallback() {
                    @Override
                    public void initialize(Connection connection) throws SQLException {
                        try (Statement stmt = connection.createStatement()) {
                            stmt.execute("ALTER SESSION SET CURRENT_SCHEMA = APPS");
                        }
                    }
                });
            }

            // Connection Pool Name
            pds.setConnectionPoolName("Pool-" + System.identityHashCode(this));
            LOG.logInfo(methodName, "Connection pool {0} created", pds.getConnectionPoolName());

            // Stored only after full configuration, so later callers never see a half-built pool.
            mConnectionPool = pds;
        }
        return mConnectionPool;
    }


    /**
     * Builds the SQL from the translation config and maps each row to an id and value pair, using
     * the builder's column names. On a duplicate id the first row wins, so rows (A,x) then (A,y)
     * give {A=x}. A null id or value column throws NullPointerException from toString. Closing the
     * stream in try-with-resources returns the connection.
     */
    @Override
    public Map<String, Serializable> getTranslationData(SqlTranslationProcessConfig pSql, Map<String, String> pReplacementTokens) throws EnvironmentConnectionException, EnvironmentFetchingException {
        TranslationSQLBuilder builder = new TranslationSQLBuilder(pSql, this);
        builder.withReplacementTokens(pReplacementTokens);
        try (Stream<Pair<String, String>> rows = streamResultSetFromSql(builder.getSQLString(),
                row -> Pair.of(row.get(builder.getIdName()).toString(), row.get(builder.getValueName()).toString()),
                getNlsLanguageFromReplacementTokens(pReplacementTokens)
        )) {
            return rows.collect(Collectors.toMap(
                    Pair::getLeft,
                    Pair::getRight,
                    (a, b) -> a
            ));
        }
    }


    /**
     * Returns null when the map is null or the NLS_LANGUAGE token is missing or empty; a null
     * result makes streamResultSetFromSql leave the session language unchanged.
     */
    private static String getNlsLanguageFromReplacementTokens(Map<String, String> pReplacementTokens) {
        if (pReplacementTokens != null) {
            String tokenValue = pReplacementTokens.get(MetadataTokenKey.NLS_LANGUAGE.getReplacementToken());
            if (FlexCommonUtils.isNotEmpty(tokenValue)) {
                return CoreUtils.safeUnquoteStringValue(tokenValue);
            }
        }
        return null;
    }


    /**
     * Each row must carry non-null ENTITY_ID and ENTITY_NAME. The list comes from Stream.toList,
     * so it is unmodifiable, and it is complete before the stream is closed.
     */
    @Override
    public List<ModuleEntity> getEntities(EntityType pEntityType, Map<String, String> pReplacementTokens) throws EnvironmentConnectionException, EnvironmentFetchingException{
        final String methodName = "getEntities";
        LOG.logInfoEntering(methodName, pEntityType != null ? pEntityType.getCode() : "null", pReplacementTokens);

        List<ModuleEntity> list;
        try (Stream<ModuleEntity> rows = streamResultSetFromSql(
                new EntitySQLBuilder(pEntityType, this)
                        .withReplacementTokens(pReplacementTokens)
                        .getSQLString(),
                row -> new ModuleEntity(
                        row.get("ENTITY_ID").toString(),
                        row.get("ENTITY_NAME").toString()),
                getNlsLanguageFromReplacementTokens(pReplacementTokens)
        )) {
            list = rows.toList();
        }

        LOG.logInfoExiting(methodName, list != null ? list.size() : "null");
        return list;
    }

    @Override
    public Set<CSSListItem> getFieldListData(ModuleStep pModuleStep, ModuleStepField pField, Map<String, String> pReplacementTokens) throws EnvironmentConnectionException, EnvironmentFetchingException{
        final String methodName = "getFieldListData";
        LOG.logInfoEntering(methodName, pModuleStep != null ? pModuleStep.getBaseModule() : "null", pField != null ? pField.getCode() : "null", pReplacementTokens);

        Set<CSSListItem> list;
        try (Stream<CSSListItem> rows = streamResultSetFromSql(
                new FilterSQLBuilder(pModuleStep, pField, this)
                        .withReplacementTokens(pReplacementTokens)
                        .getSQLString(),
                row -> {
                    // Reads the column named by the field's code; a null value is mapped to null
                    // so the filter below can drop it.
                    Object result = row.get(pField.getCode());
                    if (result == null) {
                        return null;
                    } else {
                        // Both constructor arguments receive the same text of the column value.
                        return new CSSListItem(result.toString(), result.toString());
                    }
                },
                getNlsLanguageFromReplacementTokens(pReplacementTokens)
        )) {
            // Null rows are removed here because the mapper cannot skip a row itself.
            list = rows.filter(Objects::nonNull).collect(Collectors.toSet());
        }

        LOG.logInfoExiting(methodName, list != null ? list.size() : "null");
        return list;
    }


    @Override
    public Set<CSSListItem> evalListData(List<CSSListDataSql> pLovSqls) throws EnvironmentConnectionException, EnvironmentFetchingException {
        Set<CSSListItem> listItems = new HashSet<>();

        if (FlexCommonUtils.isNotEmpty(pLovSqls)) {
            for (CSSListDataSql sql : pLovSqls) {
                ListDataSQLBuilder builder = new ListDataSQLBuilder(sql, this);
                try (Stream<CSSListItem> records = streamResultSetFromSql(builder.getSQLString(),
                        row -> new CSSListItem(row.get(builder.getValueName()).toString(), row.get(builder.getIdName()).toString()),
                        null
                )) {
                    listItems.addAll(records.toList());
                }
            }
        }
        return listItems;
    }


    @Override
    public boolean checkConditionExists(SQLCheckExistsConditionConfig pConfig) {
        pConfig.getSchema(); // schema is ignored
        var objectNameRaw = pConfig.getObjectName();
        var propertyNameRaw = pConfig.getPropertyName();

        String table = objectNameRaw == null ? "" : objectNameRaw.trim().toUpperCase();
        String column = propertyNameRaw == null ? "" : propertyNameRaw.trim().toUpperCase();

        if (FlexCommonUtils.isNotEmpty(column)) {
            // Quotes are doubled so the names stay inside the SQL literals
            String sql =
                    """
                    select '%s', decode((select count(*) from all_tab_columns where table_name = '%s' and column_name = '%s'), 0, 'false', 'true') from dual
                    """.formatted(column.replace("'", "''"), table.replace("'", "''"), column.replace("'", "''"));
            // The first select item echoes the column name; the second is 'true' or 'false' from
            // decode over the count.
            String existsStr = null;
            try (Stream<String> rows = streamResultSetFromSql(
                        sql,
                        row -> row.values().stream().skip(1).findFirst()
                                .map(String::valueOf)
                                .orElse("false"),
                        null
                )) {
                // A query that returns no row counts as "false".
                existsStr = rows.findFirst().orElse("false");
            } catch (Exception pE) {
                throw new RuntimeException(pE);
            }
            // parseBoolean ignores case, and any text other than "true" gives false.
            return Boolean.parseBoolean(existsStr);
        }

        return false;
    }


    @Override
    public String getLanguageDisplayName(String pLanguage) throws EnvironmentConnectionException, EnvironmentFetchingException {
        if (mLanguageDisplayNameCache.isEmpty()) {
            fetchDataForSql("select fl.language_code, fl.nls_language from fnd_languages fl where fl.installed_flag in ('B','I')", row -> {
                String languageCode = (String) row.get("LANGUAGE_CODE");
                String nlsLanguage = (String) row.get("NLS_LANGUAGE");
                if (languageCode != null && nlsLanguage != null) {
                    mLanguageDisplayNameCache.put(languageCode, nlsLanguage);
                }
                return null;
            });
        }
        return mLanguageDisplayNameCache.getOrDefault(pLanguage, pLanguage);
    }


    @Override
    public <T> List<T> fetchDataForSql(String pSql, Function<Map<String, Object>, T> pRowMapper) throws EnvironmentConnectionException, EnvironmentFetchingException {
        try (Stream<T> rows = streamResultSetFromSql(pSql, pRowMapper::apply, null)) {
            return rows.toList();
        }
    }


    @Override
    public Integer getTotalCount(ModuleStepFetchContext pFetchContext) throws EnvironmentConnectionException, EnvironmentFetchingException {
        Integer result = null;
        try (Stream<Integer> rows = streamResultSetFromSql(getCountSQLString(pFetchContext),
                row -> {
                    Object r = row.get("COUNT");
                    if (r != null && FlexCommonUtils.isInteger(r.toString())) {
                        return Integer.parseInt(r.toString());
                    }
                    return null;
                },
                getNlsLanguageFromReplacementTokens(pFetchContext.getReplacementTokens())
        )) {
            result = rows.filter(Objects::nonNull).collect(Collectors.summingInt(Integer::intValue));
        }

        return result;
    }


    /**
     * getTotalCount expects the resulting SQL to expose its total in a column named COUNT.
     */
    protected String getCountSQLString(ModuleStepFetchContext pFetchContext) {
        final String methodName = "getCountSQLString";

        ModuleStepCountSQLBuilder sqlBuilder = (new ModuleStepCountSQLBuilder(new OracleSQLAdapter(), pFetchContext, this))
                .withReplacementTokens(pFetchContext.getReplacementTokens());

        String sqlString = sqlBuilder.getSQLString();

        return sqlString;
    }


    @Override
    public Stream<DataRecord> getData(ModuleStepFetchContext pFetchContext)  throws EnvironmentConnectionException, EnvironmentFetchingException {
        return streamResultSetFromSql(getSQLString(pFetchContext),
                row -> {
                    DataRecord outputRecord = new DataRecord(pFetchContext.getBaseModuleStep());
                    row.forEach((key, value) -> outputRecord.addRecordField(key, (Serializable) value));
                    return outputRecord;
                },
                getNlsLanguageFromReplacementTokens(pFetchContext.getReplacementTokens())
        );
    }


    @Override
    public CSSDataSource.DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField pField) {
        // equals compares against a String, so only a String value "0" or "1" matches these
        // markers; other values fall through to the numeric and text parsing.
        if (pField.value() != null && pField.value().equals("0")) {
            return new CSSDataSource.DateParseResponse(null, "NOT RECORDED");
        } else if (pField.value() != null && pField.value().equals("1")) {
            return new CSSDataSource.DateParseResponse(null, "NOT APPLICABLE");
        } else {
            // Numeric text is taken as epoch milliseconds as it stands.
            if (FlexCommonUtils.isLong(pField.getStringValue())) {
                return new CSSDataSource.DateParseResponse(Long.parseLong(pField.getStringValue()), null);
            }
            // Any other text must match yyyy-MM-dd HH:mm:ss and is read as UTC; text in another
            // form throws DateTimeParseException.
            LocalDateTime dateTime = LocalDateTime.parse(pField.getStringValue(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return new CSSDataSource.DateParseResponse(dateTime.atZone(ZoneId.of("UTC")).toInstant().toEpochMilli(), null);
        }
    }


    /**
     * Wraps every failure, including pool creation, in EnvironmentConnectionException.
     * isRetryableException follows the cause chain, so a wrapped SQLRecoverableException is still
     * retried.
     */
    private Connection getConnection() throws EnvironmentConnectionException {
        try {
            return getConnectionPool().getConnection();
        } catch (Exception e) {
            throw new EnvironmentConnectionException(e);
        }
    }


    @Override
    public CSSEnvironmentTestResponse testConnection() {
        final String methodName = "testConnection";
        LOG.logInfoEntering(methodName, mJdbcUrl);
        CSSEnvironmentTestResponse response = null;
        Connection connection = null;
        try {
            connection = getConnection();
            // This opens a second connection from the pool, not the one held above. The query runs
            // when the stream is created; closing it returns that connection.
            streamResultSetFromSql("select sysdate from dual", row -> row, null).close();
            response = new CSSEnvironmentTestResponse(true, null);
        } catch (Exception e) {
            LOG.logWarning(methodName, e, "Test connection failed for {0}", mJdbcUrl);
            response = new CSSEnvironmentTestResponse(false, FlexCommonUtils.extractErrorMessage(e, 100));
        } finally {
            FlexCommonUtils.closeJDBCResource(connection);
            cleanup();
        }
        LOG.logInfoExiting(methodName, response);
        return response;
    }


    /**
     * Gives the builder a callback that OracleEBSSpecificResolver uses to run its own helper SQL
     * through streamResultSetFromSql with no language switch. Checked exceptions are wrapped in
     * RuntimeException because the lambda cannot declare them.
     */
    private String getSQLString(ModuleStepFetchContext pFetchContext) {
        ModuleStepSQLBuilder builder = (new ModuleStepSQLBuilder(new OracleSQLAdapter(), pFetchContext, this))
                .withApplicationSpecificSelectSqlMapper(
                        applicationSpecific -> OracleEBSSpecificResolver.resolve(
                                applicationSpecific,
                                (sql, rowMapper) -> {
                                    try {
                                        return streamResultSetFromSql(sql, rowMapper::apply, null);
                                    } catch (Exception e) {
                                        throw new RuntimeException(e);
                                    }
                                }, pFetchContext.getReplacementTokens()))
                .withReplacementTokens(pFetchContext.getReplacementTokens());

        return builder.getSQLString();
    }


    /**
     * The loop makes up to MAX_QUERY_RETRIES attempts, each on a freshly borrowed connection. On
     * success the returned stream owns the result set, statement and connection and releases them
     * when closed. On failure the catch releases them itself and either retries or throws.
     */
    private <T> Stream<T> streamResultSetFromSql(String pSQL, ResultSetStreamer.RowMapper<T> pMapper, String pNLSLanguage) throws EnvironmentConnectionException ,EnvironmentFetchingException {
        final String methodName = "streamResultSetFromSql";
        LOG.logInfoEntering(methodName);

        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String originalLanguage = null;

        for (int attempt = 1; attempt <= MAX_QUERY_RETRIES; attempt++) {
            // Marks the handoff: once true, the resources belong to the stream's close handler and
            // the catch must leave them open.
            boolean resultSetStreamed = false;
            try  {
                Stream<T> records = null;
                connection = getConnection();

                // The switch happens only for a non-empty language that differs, ignoring case,
                // from the session's current one, so a matching session needs no ALTER SESSION.
                if (FlexCommonUtils.isNotEmpty(pNLSLanguage)) {
                    LOG.logFiner(methodName, "Input NLS_LANGUAGE {0}", pNLSLanguage);
                    // Read on this same connection because NLS_LANGUAGE is a session setting that
                    // a pooled connection keeps after it returns to the pool.
                    originalLanguage = new OracleNlsSessionLanguageReader(connection).readCurrentLanguage();
                    LOG.logFiner(methodName, "Original NLS_LANGUAGE {0}", originalLanguage);

                    if (!pNLSLanguage.equalsIgnoreCase(originalLanguage)) {
                        LOG.logFiner(methodName, "set NLS_LANGUAGE {0}", pNLSLanguage);
                        new OracleNlsSessionLanguageSetter(connection).setLanguage(pNLSLanguage);
                    }
                }

                stmt = connection.prepareStatement(pSQL);
                rs = stmt.executeQuery();
                records = new ResultSetStreamer().processResultSetStream(rs, pMapper);
                resultSetStreamed = true;
                LOG.logInfoExiting(methodName);

                // Return the stream; when the caller closes it, the session language is restored
                // and the result set, statement and connection are closed.
                Connection localConnection = connection;
                PreparedStatement localStmt = stmt;
                ResultSet localRs = rs;
                String originalLanguageForStreamClose = originalLanguage;
                return records.onClose(() -> {
                    try {
                        // Mirrors the switch condition so that a session whose language already
                        // matched is not altered again.
                        if (pNLSLanguage != null && !pNLSLanguage.equalsIgnoreCase(originalLanguageForStreamClose)) {
                            try {
                                new OracleNlsSessionLanguageSetter(localConnection)
                                        .setLanguage(originalLanguageForStreamClose);
                            } catch (SQLException pE1) {
                                LOG.logWarning(methodName, "Failed to reset NLS_LANGUAGE to: " + originalLanguageForStreamClose, pE1);
                            }
                        }
                        // Closes the result set, then the statement, then the connection, which
                        // returns the connection to the pool.
                        FlexCommonUtils.closeJDBCResource(localRs);
                        FlexCommonUtils.closeJDBCResource(localStmt);
                        FlexCommonUtils.closeJDBCResource(localConnection);
                    } catch (Exception ignore) { }
                });
            } catch (Exception e) {
                if (!resultSetStreamed) {
                    // The language is reset before the connection goes back to the pool so that
                    // the next borrower does not inherit it.
                    if (connection != null && pNLSLanguage != null && !pNLSLanguage.equalsIgnoreCase(originalLanguage)) {
                        try {
                            new OracleNlsSessionLanguageSetter(connection).setLanguage(originalLanguage);
                        } catch (SQLException pE) {
                            LOG.logWarning(methodName, "Failed to reset NLS_LANGUAGE to: " + originalLanguage, pE);
                        }
                    }
                    FlexCommonUtils.closeJDBCResource(rs);
                    FlexCommonUtils.closeJDBCResource(stmt);
                    FlexCommonUtils.closeJDBCResource(connection);
                    // Cleared so that the next attempt starts with fresh references and a later
                    // catch cannot close the same objects twice.
                    rs = null;
                    stmt = null;
                    connection = null;
                }

                // For example, an attempt 1 SQLRecoverableException leads to a one second sleep
                // and attempt 2; a failure on attempt 3 is always thrown.
                if (attempt < MAX_QUERY_RETRIES && isRetryableException(e)) {
                    LOG.logWarning(methodName, e, "Attempt {0}/{1} failed, retrying...", attempt, MAX_QUERY_RETRIES);
                    FlexCommonUtils.sleep(1000L);
                    continue;
                }

                // Connection failures keep their type; all other failures are reported as fetching
                // failures.
                if (e instanceof EnvironmentConnectionException) {
                    throw (EnvironmentConnectionException)e;
                }
                throw new EnvironmentFetchingException(e);
            }
        }

        // Not reached in practice, because the last attempt either returns or throws; the
        // statement gives the method the ending that Java requires.
        throw new EnvironmentFetchingException("Failed after " + MAX_QUERY_RETRIES + " attempts");
    }


    /**
     * Walks the cause chain until it finds a recoverable or transient SQL exception, which
     * includes SQLTimeoutException, or runs out of causes.
     */
    private boolean isRetryableException(Throwable e) {
        if (e instanceof SQLRecoverableException) {
            return true;
        }
        if (e instanceof SQLTransientException) {
            return true;
        }
        if (e.getCause() != null) {
            return isRetryableException(e.getCause());
        }
        return false;
    }


    @Override
    public String toString() {
        // Shows the identity hash used in the pool name and the URL, but no credentials.
        return "OracleEBSEnvironment@" + System.identityHashCode(this) + "(" + mJdbcUrl + ")";
    }


    @Override
    public void cleanup() {
        final String methodName = "cleanup";
        super.cleanup();
        LOG.logInfo(methodName, "Cleanup called for {0}", this);
        if (mConnectionPool != null) {
            try {
                UniversalConnectionPoolManager mgr = UniversalConnectionPoolManagerImpl
                        .getUniversalConnectionPoolManager();
                mgr.destroyConnectionPool(mConnectionPool.getConnectionPoolName());
                LOG.logInfo(methodName, "Connection pool {0} closed", mConnectionPool.getConnectionPoolName());
            } catch (Exception e) {
                LOG.logWarning(methodName, e, "Ignore error in cleanup.");
            }
            mConnectionPool = null;
        }
    }

}
