/*
 * A test data source that answers every step from the static ROWS map, keyed by environment name,
 * and stores the SQL it builds in SQL under the same name. Tests fill ROWS before a run and read
 * SQL after it. Both maps are static, so all instances with one name share them across tests. The
 * other lookups return empty results, true or their input, so environments differ only in rows and
 * SQL.
 */
package jaltenix.css;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.CSSListDataSql;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.sql.ModuleStepSQLBuilder;
import jaltenix.css.report.process.sql.adapter.OracleSQLAdapter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * An environment answering every step from rows held in memory (by environment name); it builds the
 * step SQL as the Oracle environments do and keeps it for inspection.
 */
public class TestEnvironment extends CSSEnvironment {

    /**
     * Each row maps a field code to a value, and the values are copied into record fields as they
     * are. Date-time values must therefore be epoch milliseconds written as text.
     */
    public static final Map<String, List<Map<String, Serializable>>> ROWS = new ConcurrentHashMap<>();
    /**
     * Each getData call overwrites this, so only the last step's SQL per environment is kept.
     */
    public static final Map<String, String> SQL = new ConcurrentHashMap<>();

    public TestEnvironment(String pName, Map<String, Serializable> pProperties) {
        super(pName, pProperties);
    }

    @Override
    public Stream<DataRecord> getData(ModuleStepFetchContext pFetchContext) {
        // The SQL is built for Oracle with the context's replacement tokens, only so tests can
        // inspect it. The rows returned do not depend on it, so its filters are not applied to
        // them.
        SQL.put(getName(), new ModuleStepSQLBuilder(new OracleSQLAdapter(), pFetchContext, this)
                .withReplacementTokens(pFetchContext.getReplacementTokens()).getSQLString());
        // An environment with no rows yields an empty stream.
        return ROWS.getOrDefault(getName(), List.of()).stream().map(row -> {
            DataRecord record = new DataRecord(pFetchContext.getBaseModuleStep());
            row.forEach(record::addRecordField);
            return record;
        });
    }

    @Override
    public Integer getTotalCount(ModuleStepFetchContext pFetchContext) {
        // Counts every held row, unfiltered, to match what getData returns.
        return ROWS.getOrDefault(getName(), List.of()).size();
    }

    @Override
    public DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField pField) {
        // The text is parsed with Long.valueOf, so "1717200000000" becomes that many milliseconds.
        // A non-numeric value throws NumberFormatException, and a null value stays null.
        return new DateParseResponse(pField.value() == null ? null : Long.valueOf(pField.value().toString()), null);
    }

    @Override
    public Map<String, Serializable> getTranslationData(SqlTranslationProcessConfig pTProc, Map<String, String> pInputParams) {
        return Map.of();
    }

    @Override
    public List<ModuleEntity> getEntities(EntityType pEntityType, Map<String, String> pParamFilters) {
        return List.of();
    }

    @Override
    public Set<CSSListItem> getFieldListData(ModuleStep pStep, ModuleStepField pField, Map<String, String> pParams) {
        return Set.of();
    }

    @Override
    public Set<CSSListItem> evalListData(List<CSSListDataSql> pDefList) {
        return Set.of();
    }

    @Override
    public boolean checkConditionExists(SQLCheckExistsConditionConfig pConfig) {
        // Every existence condition counts as met.
        return true;
    }

    @Override
    public String getLanguageDisplayName(String pLanguageCode) {
        // The code doubles as its display name, so D is shown as D.
        return pLanguageCode;
    }

    @Override
    public <T> List<T> fetchDataForSql(String pQuery, Function<Map<String, Object>, T> pMapper) {
        return List.of();
    }
}
