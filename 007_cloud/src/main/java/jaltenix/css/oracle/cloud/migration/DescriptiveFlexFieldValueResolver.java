/*
 * Turns a descriptive flexfield text block of "Prompt: value" lines into a map from segment column
 * names, plus CONTEXT, to the values to store. buildDFFValueMap first has buildDFFNameMap load and
 * cache, per flexfield code, the segment metadata, the context prompt and the context rows through
 * MigrationCommonFunctions SQL. It then matches each line's label to a segment prompt and either
 * records a context code or converts the value to an id through the segment's table-validated
 * value set. Value set results are cached per value set code, and also per entity and language
 * when the where clause takes parameters. buildDFFValueMap must run before getDFFValue, and each
 * build discards the values of the previous one.
 */
package jaltenix.css.oracle.cloud.migration;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.migration.groovy.functions.MigrationCommonFunctions;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class DescriptiveFlexFieldValueResolver {
    private static final FlexLogger LOG = FlexLogger.getLogger(DescriptiveFlexFieldValueResolver.class.getName());

    /**
     * Segment rows per flexfield code, in segment sequence order: prompt, column name and, for
     * table-validated value sets, the value and id columns and the FROM and WHERE clauses used by
     * the value set lookup.
     */
    protected Map<String,List<LinkedHashMap<String,Object>>> mFlexFieldNameAttributeMap = new HashMap<>();
    /**
     * Per flexfield code, the rows giving the prompt label of its context segment; a line carrying
     * that label sets CONTEXT instead of a column.
     */
    protected Map<String,List<LinkedHashMap<String,Object>>> mFlexFieldPromtMap = new HashMap<>();
    /**
     * Per flexfield code, the context names and codes in the loaded language, used to turn a
     * context name or code from the input into a context code.
     */
    protected Map<String,List<LinkedHashMap<String,Object>>> mFlexFieldContextMap = new HashMap<>();
    /**
     * Keyed by value set code, extended with entity type, name and language when the where clause
     * takes parameters. Each list element is a single-entry map from display value to id.
     */
    protected Map<String,List<Map<String,Object>>> mFlexFieldValueSetCodeMap = new HashMap<>();

    /**
     * Result of the latest buildDFFValueMap, keyed by segment column name or CONTEXT; it is
     * replaced with a new map at the start of each build, so values never carry over between
     * flexfield values.
     */
    protected Map<String, String> mDFFValuesMap = new HashMap<>();

    /**
     * Returns the resolved value of a descriptive flexfield column (or CONTEXT) from the last built value map.
     * Returns null if the descriptive flexfield has no value for that column.
     */
    public String getDFFValue(String pFieldCode) {
        final String methodName = "getDFFValue";
        LOG.logFinerEntering(methodName, new Object[]{pFieldCode});

        final String result = mDFFValuesMap.get(pFieldCode);

        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Each of the three lists is queried only when its cache entry for the flexfield is absent or
     * empty, so a query that returned no rows runs again on the next call. The key is the
     * flexfield code alone, so rows fetched in the first language are reused for later calls in
     * another language.
     */
    private void buildDFFNameMap(String pFlexFieldName, String pLanguage, MigrationCommonFunctions pMCF) throws EnvironmentFetchingException, EnvironmentConnectionException {
        final String methodName = "buildDFFNameMap";
        LOG.logFinerEntering(methodName, new Object[]{pFlexFieldName, pLanguage, pMCF});

        if (FlexCommonUtils.isEmpty(mFlexFieldPromtMap.get(pFlexFieldName))) {
            // The outer joins keep the flexfield row even when it has no context prompt in that
            // language, leaving CONTEXT_PROMPT null.
            String sql =
                "SELECT\n" +
                "    fdf.descriptive_flexfield_code,\n" +
                "    fdst.prompt context_prompt\n" +
                "FROM\n" +
                "    fnd_df_segments_tl  fdst,\n" +
                "    fnd_df_flexfields_b fdf\n" +
                "WHERE\n" +
                "        fdf.descriptive_flexfield_code = ?\n" +
                "    AND fdst.application_id (+) = fdf.application_id\n" +
                "    AND fdst.descriptive_flexfield_code (+) = fdf.descriptive_flexfield_code\n" +
                "    AND fdst.context_code (+) = 'Context Data Element'\n" +
                "    AND fdst.language (+) = ?";
            List<LinkedHashMap<String,Object>> map = pMCF.cmExecuteSQL(sql, new Object[]{pFlexFieldName, pLanguage});
            mFlexFieldPromtMap.put(pFlexFieldName, map);
        }

        if (FlexCommonUtils.isEmpty(mFlexFieldNameAttributeMap.get(pFlexFieldName))) {
            // Only enabled segments with a prompt in the given language are returned. The outer
            // joins leave the value set columns null for segments without a value set or without
            // table validation, and those segments then skip the value set lookup.
            String sql =
                "SELECT fds.descriptive_flexfield_code\n" +
                ",      fds.context_code\n" +
                ",      fdst.prompt\n" +
                ",      fds.column_name\n" +
                ",      fds.value_set_id\n" +
                ",      fvvs.validation_type\n" +
                ",      fvvs.value_set_code\n" +
                ",      fvvs.validation_type\n" +
                ",      fvvte.value_column_name\n" +
                ",      fvvte.from_clause\n" +
                ",      fvvte.where_clause\n" +
                ",      fvvte.id_column_name\n" +
                "FROM   fnd_vs_vt_table_ext    fvvte\n" +
                ",      fnd_vs_value_sets      fvvs\n" +
                ",      fnd_df_segments_tl     fdst\n" +
                ",      fnd_df_segments_b      fds\n" +
                "WHERE  fds.descriptive_flexfield_code = ? \n" +
                "AND    fds.enabled_flag = 'Y'\n" +
                "AND    fdst.application_id = fds.application_id\n" +
                "AND    fdst.descriptive_flexfield_code = fds.descriptive_flexfield_code\n" +
                "AND    fdst.context_code = fds.context_code\n" +
                "AND    fdst.segment_code = fds.segment_code\n" +
                "AND    fdst.language = ? \n" +
                "AND    fvvs.value_set_id(+) = fds.value_set_id\n" +
                "AND    fvvte.value_set_id(+) = fvvs.value_set_id\n" +
                "ORDER BY fds.sequence_number";
            List<LinkedHashMap<String,Object>> map = pMCF.cmExecuteSQL(sql, new Object[]{pFlexFieldName, pLanguage});
            mFlexFieldNameAttributeMap.put(pFlexFieldName, map);
        }

        if (FlexCommonUtils.isEmpty(mFlexFieldContextMap.get(pFlexFieldName))) {
            String sql =
                "SELECT fdc.descriptive_flexfield_code\n" +
                ",      fdct.name\n" +
                ",      fdc.context_code\n" +
                "FROM   fnd_df_contexts_tl     fdct\n" +
                ",      fnd_df_contexts_b      fdc\n" +
                "WHERE  fdc.descriptive_flexfield_code = ?\n" +
                "AND    fdct.application_id = fdc.application_id\n" +
                "AND    fdct.descriptive_flexfield_code = fdc.descriptive_flexfield_code\n" +
                "AND    fdct.context_code = fdc.context_code\n" +
                "AND    fdct.language = ?";
            List<LinkedHashMap<String,Object>> map = pMCF.cmExecuteSQL(sql, new Object[]{pFlexFieldName, pLanguage});
            mFlexFieldContextMap.put(pFlexFieldName, map);
        }

        LOG.logFinerExiting(methodName);
    }

    public void buildDFFValueMap(String pFlexFieldName, String pFieldValue, String pLanguage, String pEntityName, String pEntityType, MigrationCommonFunctions pMCF)
    throws EnvironmentFetchingException, EnvironmentConnectionException {
        final String methodName = "buildDFFValueMap";
        LOG.logFinerEntering(methodName, new Object[]{pFlexFieldName, pFieldValue, pLanguage, pEntityName, pEntityType, pMCF});

        // Must come first, since the three metadata maps read below are filled here.
        buildDFFNameMap(pFlexFieldName, pLanguage, pMCF);

        mDFFValuesMap = new HashMap<>();
        final List<LinkedHashMap<String,Object>> nameAttributeRows = mFlexFieldNameAttributeMap.get(pFlexFieldName);
        // With no enabled segments no label can match, so the value map stays empty.
        if (FlexCommonUtils.isEmpty(nameAttributeRows)) {
            LOG.logFinerExiting(methodName);
            return;
        }

        final List<LinkedHashMap<String,Object>> promptRows = mFlexFieldPromtMap.get(pFlexFieldName);
        final List<LinkedHashMap<String,Object>> contextRows = mFlexFieldContextMap.get(pFlexFieldName);
        // Splits on \r\n, \n or \r, so text from any platform gives one entry per line.
        final String[] fields = pFieldValue.split("\\r?\\n|\\r");

        for (String fieldLine : fields) {
            if (fieldLine == null || FlexCommonUtils.isEmpty(fieldLine.trim())) {
                continue;
            }
            // The limit of 2 splits at the first colon only: "Note: see 10:30" gives label "Note"
            // and value "see 10:30". A line without a colon yields just the label.
            String[] labelValues = fieldLine.split(":",2);
            final String promptLabel = labelValues[0].trim();
            if (FlexCommonUtils.isEmpty(promptLabel)) {
                continue;
            }

            // use the Prompt label to get the corresponding segment values (COLUMN_NAME,VALUE_SET_ID,...)
            // `Prompt` is the Label that appears for each field value
            final Map<String,Object> segmentMeta = nameAttributeRows.stream().filter(row -> Objects.equals(row.get("PROMPT"), promptLabel)).findFirst().orElse(null);
            // Labels matching no segment prompt are dropped here. Because this check comes first,
            // a context line is recognized only when its label also equals some segment's PROMPT.
            if (FlexCommonUtils.isEmpty(segmentMeta)) {
                continue;
            }

            // A line whose label is the context prompt sets CONTEXT instead of a segment column.
            // Its value selects the context by name or code.
            if (FlexCommonUtils.isNotEmpty(promptRows)) {
                final Map<String,Object> contextPromptRow = promptRows.stream().filter(row -> Objects.equals(row.get("CONTEXT_PROMPT"), promptLabel)).findFirst().orElse(null);
                if (FlexCommonUtils.isNotEmpty(contextPromptRow)) {
                    // Stores the context row of this flexfield whose name or code matches the
                    // value the line carried.
                    final String contextValue = labelValues.length >= 2 ? labelValues[1].trim() : null;
                    final List<LinkedHashMap<String,Object>> matchingContextRows = contextRows == null ? null : contextRows.stream()
                            .filter(row -> Objects.equals(row.get("NAME"), contextValue) || Objects.equals(row.get("CONTEXT_CODE"), contextValue))
                            .collect(Collectors.toList());
                    // The line counts as a context line even when no row matched, and in that case
                    // CONTEXT keeps its earlier value.
                    putContextCodeFromRows(matchingContextRows, pFlexFieldName);
                    continue;
                }
            }

            if (labelValues.length >= 2) {
                String value = labelValues[1] != null ? labelValues[1].trim() : null;
                value = resolveSegmentValueThroughValueSet(segmentMeta, value, pLanguage, pEntityName, pEntityType, pMCF);
                // The key comes from COLUMN_NAME through String.valueOf, so a later line for the
                // same column overwrites the earlier one.
                mDFFValuesMap.put(String.valueOf(segmentMeta.get("COLUMN_NAME")), value);
            }
        }

        LOG.logFinerExiting(methodName);
    }

    /**
     * The query already limits context rows to this flexfield, so the filter here re-checks the
     * code, and the first row left supplies CONTEXT_CODE. A null or empty list leaves CONTEXT as
     * it was.
     */
    private void putContextCodeFromRows(List<LinkedHashMap<String,Object>> contextRows, String pFlexFieldName) {
        if (FlexCommonUtils.isEmpty(contextRows)) {
            return;
        }

        LinkedHashMap<String,Object> contextMap = contextRows.stream()
                                                        .filter(row -> Objects.equals(row.get("DESCRIPTIVE_FLEXFIELD_CODE"), pFlexFieldName))
                                                        .findFirst()
                                                        .orElse(null);
        if (FlexCommonUtils.isNotEmpty(contextMap)) {
            mDFFValuesMap.put("CONTEXT", String.valueOf(contextMap.get("CONTEXT_CODE")));
        }
    }

    /**
     * All four columns come from the outer-joined value set tables. If any is null, the segment
     * has no usable table lookup and its text is stored as given.
     */
    private boolean hasValueSetLookupColumns(Map<String, Object> segmentMeta) {
        return segmentMeta.get("ID_COLUMN_NAME") != null
            && segmentMeta.get("VALUE_COLUMN_NAME") != null
            && segmentMeta.get("FROM_CLAUSE") != null
            && segmentMeta.get("VALUE_SET_CODE") != null;
    }

    // doubles single quotes so the value can be placed inside a SQL string literal
    private static String escapeSqlLiteral(String pValue) {
        // Example: O'Brien becomes O''Brien, which keeps the name intact inside the quoted
        // subquery literals built below.
        return pValue == null ? null : pValue.replace("'", "''");
    }

    /**
     * Converts a display value to the id from its table-validated value set. It returns the input
     * unchanged when there is no lookup, the value is empty, the parameter is not supported for
     * the entity type, the query returns nothing, or no row matches.
     */
    private String resolveSegmentValueThroughValueSet(Map<String, Object> segmentMeta, String value, String pLanguage, String pEntityName, String pEntityType, MigrationCommonFunctions pMCF) throws EnvironmentFetchingException, EnvironmentConnectionException {
        if (hasValueSetLookupColumns(segmentMeta) && !FlexCommonUtils.isEmpty(value)) {
            final String valueSetCode = String.valueOf(segmentMeta.get("VALUE_SET_CODE"));
            final Object rawWhere = segmentMeta.get("WHERE_CLAUSE");
            // Parameterized clauses depend on the entity and the language, so their results are
            // cached apart. For example, value set DEPT_VS for business unit Ops in US is keyed
            // "DEPT_VS|BusinessUnit|Ops|US", while an unparameterized one is keyed just "DEPT_VS".
            final String cacheKey = rawWhere != null && String.valueOf(rawWhere).contains(":{PARAMETER.")
                    ? valueSetCode + "|" + pEntityType + "|" + pEntityName + "|" + pLanguage : valueSetCode;
            List<Map<String,Object>> valuesSetCodeList = mFlexFieldValueSetCodeMap.get(cacheKey);
            // A cache hit returns the id without a query. A miss falls through and queries again,
            // which picks up values added since the last load.
            if (valuesSetCodeList != null) {
                Map<String,Object> cachedValue = valuesSetCodeList.stream().filter(x -> x.get(value) != null).findFirst().orElse(null);
                if (cachedValue != null) {
                    return String.valueOf(cachedValue.get(value));
                }
            }
            // Normalizes the stored clause into text that can follow WHERE: null becomes "1 = 1",
            // "AND x = 1" becomes "1 = 1 AND x = 1", and a leading "where" keyword is removed.
            String where = rawWhere == null ? "1 = 1" : String.valueOf(rawWhere).trim();
            final String uppercaseWhere = where.toUpperCase();
            if (uppercaseWhere.startsWith("AND")) {
                where = String.format("1 = 1 %s", where);
            }
            if (where.toLowerCase().trim().startsWith("where")) {
                where = where.substring(5).trim();
            }

            boolean runQuery = false;
            // Replaces the organization token with a subquery that finds the organization id by
            // entity name and language, effective today.
            if (where.contains(":{PARAMETER.OrgId}")) {
                where = where.replace(":{PARAMETER.OrgId}", String.format("(SELECT organization_id FROM hr_organization_units_f_tl " +
                        " WHERE name = '%s' " +
                        " AND trunc(sysdate) BETWEEN effective_start_date AND effective_end_date " +
                        " AND language = '%s')", escapeSqlLiteral(pEntityName), escapeSqlLiteral(pLanguage)));
                runQuery = true;
            } else if (where.contains(":{PARAMETER.LEDGER_SET_OF_BOOKS_ID}")) {
                // The ledger token resolves through the business unit's FUN_BUSINESS_UNIT
                // information, or through a ledger looked up by name. For any other entity type
                // runQuery stays false and the value is returned unresolved.
                if ("BusinessUnit".equals(pEntityType)) {
                    where = where.replace(":{PARAMETER.LEDGER_SET_OF_BOOKS_ID}",
                            String.format("(SELECT hoi.org_information3 " +
                                    " FROM hr_organization_information_f hoi " +
                                    " WHERE hoi.organization_id =   " +
                                    " (SELECT organization_id FROM hr_organization_units_f_tl    " +
                                    " WHERE name = '%s'    " +
                                    " AND trunc(sysdate) BETWEEN effective_start_date AND effective_end_date    " +
                                    " AND language = '%s') " +
                                    " AND hoi.org_information_context = 'FUN_BUSINESS_UNIT' " +
                                    " AND trunc(sysdate) BETWEEN hoi.effective_start_date AND hoi.effective_end_date)", escapeSqlLiteral(pEntityName), escapeSqlLiteral(pLanguage)));
                    runQuery = true;
                } else if ("Ledger".equals(pEntityType)) {
                    where = where.replace(":{PARAMETER.LEDGER_SET_OF_BOOKS_ID}", String.format("(SELECT ledger_id FROM gl_ledgers WHERE name = '%s')", escapeSqlLiteral(pEntityName)));
                    runQuery = true;
                }
            } else {
                runQuery = true;
            }

            if (!runQuery) {
                return value;
            }

            // The statement is assembled from the stored column, FROM and WHERE text with no bind
            // parameters; only the entity name and language pass through escapeSqlLiteral.
            final List<LinkedHashMap<String,Object>> valueIdMapList =
                    pMCF.cmExecuteSQL(
                            String.format("SELECT %s, %s FROM %s WHERE %s",
                                    segmentMeta.get("VALUE_COLUMN_NAME"), segmentMeta.get("ID_COLUMN_NAME"), segmentMeta.get("FROM_CLAUSE"), where), new Object[]{});
            if (FlexCommonUtils.isEmpty(valueIdMapList)) {
                return value;
            }
            final Object idColumnKey = segmentMeta.get("ID_COLUMN_NAME");
            final Object valueColumnKey = segmentMeta.get("VALUE_COLUMN_NAME");
            // The cache holds the rows of the latest query for this cache key, so a value added
            // since an earlier query is found after a cache miss.
            // When display values repeat, the first id is kept through the merge function.
            valuesSetCodeList = valueIdMapList.stream()
                                    .collect(Collectors.toMap(row -> String.valueOf(row.get(valueColumnKey)), row -> String.valueOf(row.get(idColumnKey)), (a, b) -> a, HashMap::new))
                                    .entrySet().stream()
                                    .map(e -> {
                                        Map<String, Object> m = new HashMap<>(); // Allows null values
                                        m.put(e.getKey(), e.getValue());
                                        return m;
                                    })
                                    .collect(Collectors.toCollection(ArrayList::new));
            mFlexFieldValueSetCodeMap.put(cacheKey, valuesSetCodeList);

            // The match on the display value is exact and case-sensitive; when nothing matches,
            // the input is returned as it came.
            Map<String,Object> matchedRow = valuesSetCodeList.stream().filter(x -> x.get(value) != null).findFirst().orElse(null);
            if (matchedRow == null) {
                return value;
            }
            return String.valueOf(matchedRow.get(value));
        }
        return value;
    }
}
