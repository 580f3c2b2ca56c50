/*
 * Connects to a cloud instance and sends every query through one generic report. Each SQL string
 * is encoded, posted with the stored credentials to the instance's ReportService endpoint, and the
 * XML output is streamed back as rows mapped by a caller-supplied function. The public fetch
 * methods build their SQL with the shared SQL builders for module steps, counts, entities,
 * filters, list data and translations, and differ mainly in how they map and collect rows. URL,
 * username and password are read once from the properties at construction. setup makes sure the
 * generic report and its data model exist, and language names are cached per instance.
 */
package jaltenix.css.oracle.cloud.environment;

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
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.core.util.XMLStreamer;
import jaltenix.css.oracle.cloud.applicationSpecific.OracleCloudSpecificResolver;
import jaltenix.css.oracle.cloud.environment.bi.BiPublisherReportRequestStream;
import jaltenix.css.oracle.cloud.environment.bi.FusionSQLEncoder;
import jaltenix.css.oracle.cloud.environment.bi.ManageBiPublisherCatalog;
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
import jaltenix.ffi.auth.BasicAuthInput;
import jaltenix.ffi.auth.oci.OCIAuthentication;

import java.io.Serializable;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class OracleCloudEnvironment extends CSSEnvironment {

	private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudEnvironment.class.getName());

	/**
	 * Property keys read by initialize; the values are cast to String.
	 */
	public static final String CSSORACLECLOUD_INSTANCE_URL = "CSSORACLECLOUD_INSTANCE_URL";
	public static final String CSSORACLECLOUD_USERNAME = "CSSORACLECLOUD_USERNAME";
	public static final String CSSORACLECLOUD_PASSWORD = "CSSORACLECLOUD_PASSWORD";

	/**
	 * The match is non-greedy and uses DOTALL, so fault text spanning several lines is captured
	 * and only the first faultstring element is taken.
	 */
	private static final Pattern FAULT_STRING_PATTERN = Pattern.compile("<faultstring>(.*?)</faultstring>", Pattern.DOTALL);

	private String mUrl;
	private String mUsername;
	private String mPassword;

	/**
	 * Filled by the first getLanguageDisplayName call that returns rows, then reused for the life
	 * of this instance.
	 */
	private final Map<String, String> mLanguageDisplayNameCache = new HashMap<>();

	public OracleCloudEnvironment(String pName, Map<String, Serializable> pProperties) {
		super(pName, pProperties);
		initialize(pProperties);
	}

	public String getUrl() {
		return mUrl;
	}

	public String getUsername() {
		return mUsername;
	}

	public String getPassword() {
		return mPassword;
	}

	private void initialize(Map<String, Serializable> pProperties) {
		mUrl = StringUtils.removeEnd((String) pProperties.get(CSSORACLECLOUD_INSTANCE_URL), "/");
		mUsername = (String) pProperties.get(CSSORACLECLOUD_USERNAME);
		mPassword = (String) pProperties.get(CSSORACLECLOUD_PASSWORD);
	}

	/**
	 * Adds up the COUNT column over all returned rows, skipping values that are missing or not
	 * integers; no rows gives 0.
	 */
	public Integer getTotalCount(ModuleStepFetchContext pFetchContext) throws EnvironmentFetchingException {
		return streamXMLFromSql(getCountSQLString(pFetchContext),
				(row) -> {
					Object r = row.get("COUNT");
					if (r != null && FlexCommonUtils.isInteger(r.toString())) {
						return Integer.parseInt(r.toString());
					}
					return null;
				}
		).filter(Objects::nonNull).mapToInt(Integer::intValue).sum();
	}

	public Stream<DataRecord> getData(ModuleStepFetchContext pFetchContext)
			throws EnvironmentConnectionException, EnvironmentFetchingException {
		return streamXMLFromSql(getSQLString(pFetchContext), (row) -> {
			// Each row becomes a record for the base module step, with every column copied as a
			// field under its column name.
			DataRecord outputRecord = new DataRecord(pFetchContext.getBaseModuleStep());
			row.forEach((key, value) -> outputRecord.addRecordField(key, (Serializable) value));
			return outputRecord;
		});
	}

	public Map<String, Serializable> getTranslationData(SqlTranslationProcessConfig pSql, Map<String, String> pReplacementTokens)
			throws EnvironmentFetchingException {

		TranslationSQLBuilder builder = new TranslationSQLBuilder(pSql, this);
		builder.withReplacementTokens(pReplacementTokens);

		// When an id appears twice, the merge function keeps the first value.
		return streamXMLFromSql(builder.getSQLString(), (row) -> Pair.of(row.get(builder.getIdName()).toString(), row.get(builder.getValueName()).toString()))
				.collect(Collectors.toMap(Pair::getLeft, Pair::getRight, (a, b) -> a));
	}

	public List<ModuleEntity> getEntities(EntityType pEntityType, Map<String, String> pReplacementTokens) throws EnvironmentFetchingException {
		String methodName = "getEntities";
		LOG.logInfoEntering(methodName, pEntityType != null ? pEntityType.getCode() : "null", pReplacementTokens);

		// ENTITY_ID is taken through toString, while ENTITY_NAME is cast to String; entities keep
		// the order in which rows arrive.
		List<ModuleEntity> list = streamXMLFromSql(new EntitySQLBuilder(pEntityType, this).withReplacementTokens(pReplacementTokens).getSQLString(),
				(row) -> new ModuleEntity(row.get("ENTITY_ID").toString(), (String) row.get("ENTITY_NAME"))).toList();

		LOG.logInfoExiting(methodName, list.size());
		return list;
	}

	public Set<CSSListItem> getFieldListData(ModuleStep pModuleStep, ModuleStepField pField, Map<String, String> pReplacementTokens)
			throws EnvironmentFetchingException {
		String methodName = "getFieldListData";
		LOG.logInfoEntering(methodName,
				pModuleStep != null ? pModuleStep.getBaseModule() : "null",
				pField != null ? pField.getCode() : "null",
				pReplacementTokens);

		Set<CSSListItem> list = streamXMLFromSql(
				new FilterSQLBuilder(pModuleStep, pField, this).withReplacementTokens(pReplacementTokens).getSQLString(),
				(row) -> {
					// Without a field there is no column to read, so every row maps to null and
					// the result is an empty set.
					if (pField == null) {
						return null;
					}
					Object result = row.get(pField.getCode());
					if (result == null) {
						return null;
					}
					// The column value is used as both arguments of the list item.
					return new CSSListItem(result.toString(), result.toString());
				}
		).filter(Objects::nonNull).collect(Collectors.toSet());

		LOG.logInfoExiting(methodName, list.size());
		return list;
	}

	public Set<CSSListItem> evalListData(List<CSSListDataSql> pLovSqls) throws EnvironmentFetchingException {
		Set<CSSListItem> listItems = new HashSet<>();

		if (FlexCommonUtils.isNotEmpty(pLovSqls)) {
			// Runs each list SQL in turn and merges all rows into one set. The value column is
			// passed as the first constructor argument and the id column as the second.
			for (CSSListDataSql sql : pLovSqls) {
				ListDataSQLBuilder builder = new ListDataSQLBuilder(sql, this);
				List<CSSListItem> records = streamXMLFromSql(builder.getSQLString(),
						(row) -> new CSSListItem(row.get(builder.getValueName()).toString(), row.get(builder.getIdName()).toString())).toList();
				listItems.addAll(records);
			}
		}

		return listItems;
	}

	public CSSDataSource.DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField pField) {

		// "0" and "1" are checked before the numeric test, so they give the labels NOT RECORDED
		// and NOT APPLICABLE with no time, never epoch 0 or 1.
		if (pField.value() != null && pField.value().equals("0")) {
			return new CSSDataSource.DateParseResponse(null, "NOT RECORDED");
		} else if (pField.value() != null && pField.value().equals("1")) {
			return new CSSDataSource.DateParseResponse(null, "NOT APPLICABLE");
		}

		// Any other long, such as "123", is taken as epoch milliseconds as written.
		if (FlexCommonUtils.isLong(pField.getStringValue())) {
			return new CSSDataSource.DateParseResponse(Long.parseLong(pField.getStringValue()), null);
		}

		// Text in any other format makes LocalDateTime.parse throw DateTimeParseException.
		LocalDateTime dateTime = LocalDateTime.parse(pField.getStringValue(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

		// The parsed wall-clock time is read as UTC when converted to milliseconds.
		return new CSSDataSource.DateParseResponse(dateTime.atZone(ZoneId.of("UTC")).toInstant().toEpochMilli(), null);
	}

	protected String getSQLString(ModuleStepFetchContext pFetchContext) {
		// Application-specific selects are resolved while the SQL is being built, and their
		// metadata queries go through streamXMLFromSql. The checked fetch exception is wrapped in
		// RuntimeException because the lambda cannot throw it.
		ModuleStepSQLBuilder sqlBuilder = new ModuleStepSQLBuilder(new OracleSQLAdapter(), pFetchContext, this)
				.withApplicationSpecificSelectSqlMapper((applicationSpecific) ->
						OracleCloudSpecificResolver.resolve(applicationSpecific, (sql, rowMapper) -> {
									try {
										return streamXMLFromSql(sql, rowMapper::apply);
									} catch (Exception e) {
										throw new RuntimeException(e);
									}
								},
								pFetchContext.getReplacementTokens()))
				.withReplacementTokens(pFetchContext.getReplacementTokens());

		return sqlBuilder.getSQLString();
	}

	protected String getCountSQLString(ModuleStepFetchContext pFetchContext) {
		ModuleStepCountSQLBuilder sqlBuilder = new ModuleStepCountSQLBuilder(new OracleSQLAdapter(), pFetchContext, this)
				.withReplacementTokens(pFetchContext.getReplacementTokens());

		return sqlBuilder.getSQLString();
	}

	/**
	 * All queries take this path. The SQL is encoded for the report parameter and sent to the
	 * fixed generic report path under the instance URL. Any failure while setting up the request
	 * is wrapped in EnvironmentFetchingException.
	 */
	private <T> Stream<T> streamXMLFromSql(String pSQL, XMLStreamer.RowMapper<T> pMapper) throws EnvironmentFetchingException {
		String methodName = "streamXMLFromSql";
		try {
			String encodedSQL = FusionSQLEncoder.convertSqlForBiParameter(pSQL);
			LOG.logInfo(methodName, "Fetching data from {0}", mUrl);

			return (new BiPublisherReportRequestStream(mUrl + "/xmlpserver/services/v2/ReportService", mUsername, mPassword))
					.streamBIReportOutput("Custom/Jaltenix/Common/Generic Report.xdo", encodedSQL, pMapper);
		} catch (Exception e) {
			throw new EnvironmentFetchingException(e);
		}
	}

	public CSSEnvironmentTestResponse testConnection() {
		try {
			// The result is discarded; the test passes when the request does not throw.
			streamXMLFromSql("select sysdate from dual", (row) -> row);
			return new CSSEnvironmentTestResponse(true, null);
		} catch (Exception pE) {
			// Shows the SOAP fault text instead of the full exception message when one is present.
			return new CSSEnvironmentTestResponse(false, extractSOAPFaultString(pE.getMessage()));
		}
	}

	/**
	 * Returns the trimmed text of the first faultstring element. An empty input, input with no
	 * match, or a failure while matching returns the input unchanged.
	 */
	private String extractSOAPFaultString(String input) {
		if (FlexCommonUtils.isNotEmpty(input)) {
			try {
				Matcher matcher = FAULT_STRING_PATTERN.matcher(input);
				if (!matcher.find()) {
					return input;
				}
				return matcher.group(1).trim();
			} catch (Exception ex) {
				return input;
			}
		} else {
			return input;
		}
	}

	public void setup() {
		String methodName = "setup";
		if (mUrl != null) {
			LOG.logInfo(methodName, "Setup called for {0}", mUrl);
			// Locking on the interned URL serialises setup for the same instance across different
			// environment objects, while different URLs run in parallel.
			synchronized (mUrl.intern()) {
				try {
					BasicAuthInput basicAuth = new BasicAuthInput();
					basicAuth.setUsername(mUsername);
					basicAuth.setPassword(mPassword);
					OCIAuthentication ociAuth = new OCIAuthentication(mUrl, basicAuth);
					new ManageBiPublisherCatalog(mUrl, ociAuth).ensureGenericReportAndDataModelExist();
					LOG.logInfo(methodName, "Setup completed for {0}", mUrl);
				} catch (Exception e) {
					// Setup failures are only logged, so the environment stays usable; with no
					// URL, setup does nothing.
					LOG.logWarning(methodName, e, "Ignoring setup failure for {0}.", mUrl);
				}
			}
		}
	}

	public boolean checkConditionExists(SQLCheckExistsConditionConfig pConfig) {
		pConfig.getSchema();
		String objectNameRaw = pConfig.getObjectName();
		String propertyNameRaw = pConfig.getPropertyName();

		// Names are trimmed and uppercased to match how the data dictionary stores unquoted
		// identifiers.
		String table = objectNameRaw == null ? "" : objectNameRaw.trim().toUpperCase();
		String column = propertyNameRaw == null ? "" : propertyNameRaw.trim().toUpperCase();

		// When no column name is given, false is returned without running a query.
		if (FlexCommonUtils.isNotEmpty(column)) {
			String escapedTable = CoreUtils.escapeSqlParameter(table);
			String escapedColumn = CoreUtils.escapeSqlParameter(column);
			String sql = """
					select '%s', decode((select count(*) from all_tab_columns where table_name = '%s' and column_name = '%s'), 0, 'false', 'true') from dual
					""".formatted(escapedColumn, escapedTable, escapedColumn);

			String existsStr = null;
			try {
				// The query returns the column name and then the flag. The mapper skips the first
				// value in the row map's iteration order and takes the next one, falling back to
				// "false" when the row or the value is missing.
				existsStr = streamXMLFromSql(sql, row -> row.values().stream().skip(1).findFirst().map(String::valueOf).orElse("false"))
						.findFirst().orElse("false");
			} catch (Exception pE) {
				throw new RuntimeException(pE);
			}
			// parseBoolean is true only for "true", ignoring case, so any other text counts as not
			// existing.
			return Boolean.parseBoolean(existsStr);
		}
		return false;
	}

	public String getLanguageDisplayName(String pLanguage) throws EnvironmentConnectionException, EnvironmentFetchingException {

		// The mapper fills the cache as a side effect and returns null. If no row has both
		// columns, the cache stays empty and the query runs again on the next call.
		if (mLanguageDisplayNameCache.isEmpty()) {

			fetchDataForSql("select l.language_code, l.nls_language from fnd_languages_b l",
					row -> {
						String languageCode = (String) row.get("LANGUAGE_CODE");
						String nlsLanguage = (String) row.get("NLS_LANGUAGE");
						if (languageCode != null && nlsLanguage != null) {
							mLanguageDisplayNameCache.put(languageCode, nlsLanguage);
						}
						return null;
					});
		}

		// An unknown code is returned unchanged as its own display name.
		return mLanguageDisplayNameCache.getOrDefault(pLanguage, pLanguage);
	}

	@Override
	public <T> List<T> fetchDataForSql(String pSql, Function<Map<String, Object>, T> pRowMapper) throws EnvironmentFetchingException, EnvironmentConnectionException {
		// Reads the whole stream into a list before returning.
		return streamXMLFromSql(pSql, pRowMapper::apply).toList();
	}

	@Override
	public String toString() {
		// The identity hash tells apart instances that share a URL.
		return "OracleCloudEnvironment@" + System.identityHashCode(this) + "(" + mUrl + ")";
	}
}
