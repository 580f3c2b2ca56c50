/*
 * Builds one Oracle SQL expression that renders a descriptive flexfield's stored values as
 * readable text, with one 'Prompt: value' line per segment joined by chr(10). getSelectSql first
 * runs a header query through the supplied fetch function to get the flexfield's application id,
 * context column and context prompt. It then runs a segment query and groups the rows by context
 * code. The expression concatenates the global segments, an optional context name line, and a
 * decode over the context column that picks each context's segment lines. Table-validated segments
 * become scalar subqueries against their value set tables, while other segments print the base
 * column, with zero fill or date formatting applied.
 */
package jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield;

import jaltenix.css.oracle.cloud.applicationSpecific.WhereClauseParsingUtil;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

import static jaltenix.css.core.util.CoreUtils.escapeSqlParameter;
import static jaltenix.css.core.util.CoreUtils.logFullMessageInChunks;
import static jaltenix.ff.common.core.logging.FlexLogger.getLogger;
import static jaltenix.ff.common.core.utils.FlexCommonUtils.areEqual;
import static jaltenix.ff.common.core.utils.FlexCommonUtils.isEmpty;
import static jaltenix.ff.common.core.utils.FlexCommonUtils.isNotEmpty;

public class DescriptiveFlexFieldSpecificTypeProcess {

    private static final FlexLogger LOG = getLogger(DescriptiveFlexFieldSpecificTypeProcess.class.getName());

    /**
     * Runs a SQL string and maps each result row, given as a column-name map, through the second
     * argument. Its result is collected to a list for the header query and consumed as a stream
     * for the segment query.
     */
    private final BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> mFetchDataForSqlFunction;
    /**
     * Tokens read here are :CSS_APPLICATION_SPECIFIC_DFF_CODE_OR_MEANING, :Language and
     * :NLSLanguage. :Language is pasted into the SQL unquoted, so it must already be a SQL
     * literal.
     */
    private final Map<String, String> mReplacementTokens;
    private final String mApplication;
    private final String mDescriptiveFlexFieldCode;
    private final String mAlias;
    /**
     * Chooses between showing the stored code (CODE) and the value set description (MEANING) for
     * table-validated segments. It is not final only because the constructor defaults an empty
     * token to MEANING.
     */
    private String mCodeOrMeaning;
    private final String mSpecificContext;
    private final Boolean mIsTranslatable;

    /**
     * Where clauses keyed by value set code. For these two value sets they replace the where
     * clause stored on the segment; any other code keeps its stored clause.
     */
    private final Map<String, String> mValueSetCodeWhereClauses = Map.of(
        "PER_FREQUENCY", "WHERE lookup_type = 'FREQUENCY'",
        "ORA_HRX_US_SCHOOL_DISTRICT", "WHERE a.geography_type = 'SCHOOL_DISTRICT'"
    );


    /**
     * Constructor.
     * @param pFetchDataForSqlFunction A function that implements the fetch of data for a specific sql. You have to write this.
     * @param pReplacementTokens A map containing the replacement tokens for this execution of the groovy script.
     * @param pApplication         The application short code.
     * @param pDescriptiveFlexFieldCode    The DFF to fetch
     * @param pAlias               The alias to use to reference the base table.
     */
    public DescriptiveFlexFieldSpecificTypeProcess(BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> pFetchDataForSqlFunction,
                                                   Map<String, String> pReplacementTokens,
                                                   String pApplication,
                                                   String pDescriptiveFlexFieldCode,
                                                   String pAlias,
                                                   String pSpecificContext,
                                                   String pIsTranslatable)
    {
        mFetchDataForSqlFunction = pFetchDataForSqlFunction;
        mReplacementTokens = pReplacementTokens;
        mApplication = pApplication;
        mDescriptiveFlexFieldCode = pDescriptiveFlexFieldCode;
        mAlias = pAlias;
        // A missing or empty token falls back to MEANING, so descriptions are shown unless CODE is
        // requested.
        mCodeOrMeaning = pReplacementTokens.get(":CSS_APPLICATION_SPECIFIC_DFF_CODE_OR_MEANING");
        if(FlexCommonUtils.isEmpty(mCodeOrMeaning)){
            mCodeOrMeaning = "MEANING"; //meaning is the default output
        }
        mSpecificContext = pSpecificContext;
        // parseBoolean yields true only for "true" in any letter case; null or any other text
        // leaves the translatable filter off.
        mIsTranslatable = Boolean.parseBoolean(pIsTranslatable);
    }

    /**
     * Main entry point into this class.
     * @return a fully formed sql select statement.
     */
    public String getSelectSql(){
        final String methodName = "getSelectSql";
        LOG.logFinestEntering(methodName);

        // The header query returns no row when the application and flexfield pair is unknown or
        // has no enabled segment (its EXISTS clause). In that case this method returns null rather
        // than an empty expression, so callers must handle null.
        final DescriptiveFlexFieldBasicInfo lBasicInfo = fetchBasicFlexFieldInfo();
        if(lBasicInfo == null) {
            return null;
        }

        String lSelectByDFFCodeSql = getSelectStatement(lBasicInfo);
        logFullMessageInChunks(methodName, String.format("[%s] DFF Select Sql: %s", mDescriptiveFlexFieldCode, lSelectByDFFCodeSql), LOG::logFine);
        LOG.logFinestExiting(methodName, lSelectByDFFCodeSql);
        return lSelectByDFFCodeSql;
    }

    /**
     * Assembles three optional parts in a fixed order, and each part is joined to the previous one
     * with ' || chr(10) || ' only when something already precedes it. Example with alias t and
     * context column ATTRIBUTE_CATEGORY: the global lines come first, then 'Context: ' with the
     * translated context name, then decode(t.ATTRIBUTE_CATEGORY ,'CTX1', <CTX1 lines>, ''), so
     * each row prints only the lines of its own context.
     */
    private String getSelectStatement(DescriptiveFlexFieldBasicInfo pFlexFieldInfo){
        StringBuilder lSelectSql = new StringBuilder();
        Map<String, List<DescriptiveFlexFieldContextSegment>> lContextDetails = fetchContextDetailsMap(pFlexFieldInfo.getApplicationId());
        //add the global data elements
        if(lContextDetails.containsKey("Global Data Elements")) {
            lSelectSql.append(getSelectSqlForContextSegments(lContextDetails.get("Global Data Elements")));
        }

        //add the DFF context
        if (FlexCommonUtils.areEqual("Y", pFlexFieldInfo.getIsContextVisible())) {
            if(isNotEmpty(lSelectSql.toString())){
                lSelectSql.append(" || chr(10) || ");
            }
            lSelectSql.append(String.format("'%s: ' || nvl((SELECT name FROM fnd_df_contexts_tl " +
                  "WHERE application_id = %s AND descriptive_flexfield_code = '%s' " +
                  "AND context_code = %s.%s AND language = %s), %s.%s)"
                  , escapeSqlParameter(pFlexFieldInfo.getContextPrompt())
                  , pFlexFieldInfo.getApplicationId()
                  , escapeSqlParameter(mDescriptiveFlexFieldCode)
                  , mAlias
                  , pFlexFieldInfo.getContextDbColumn()
                  , mReplacementTokens.get(":Language")
                  , mAlias
                  , pFlexFieldInfo.getContextDbColumn()));
        }

        //now process the context specific segments
        if(isNotEmpty(lContextDetails)) {
            if(isNotEmpty(lSelectSql.toString())){
                lSelectSql.append(" || chr(10) || ");
            }
            // The decode compares the row's context column against each context code in turn.
            // HashMap iteration gives no fixed branch order, which does not matter because the
            // codes are distinct map keys.
            lSelectSql.append(String.format("decode(%s.%s ", mAlias, pFlexFieldInfo.getContextDbColumn()));

            for(Entry<String, List<DescriptiveFlexFieldContextSegment>> lContext : lContextDetails.entrySet()){
                String lContextSql = getSelectSqlForContextSegments(lContext.getValue());
                // A context whose segments are all hidden yields an empty string. That string is
                // replaced by '' so the decode branch still has a result argument.
                lSelectSql.append(String.format(",'%s', %s", escapeSqlParameter(lContext.getKey()), isNotEmpty(lContextSql) ? lContextSql : "''"));
            }

            // This closing default makes rows whose context matches none of the codes print an
            // empty string for this part.
            lSelectSql.append(", '')");
        }

        return lSelectSql.toString();
    }

    /**
     * Turns one context's segments into lines joined by ' || chr(10) || ', in list order, which
     * follows the segment query's ORDER BY on sequence number. A segment is skipped only when its
     * visibility is exactly N, so a null flag counts as visible. TABLE-validated segments go to
     * the subquery builder, and all others use the plain column form.
     */
    private String getSelectSqlForContextSegments(List<DescriptiveFlexFieldContextSegment> pContextSegments){
        StringBuilder lSelectSql = new StringBuilder();

        if(isNotEmpty(pContextSegments)){
            for(int i = 0; i < pContextSegments.size(); i++) {
                DescriptiveFlexFieldContextSegment lSegment = pContextSegments.get(i);
                if(!FlexCommonUtils.areEqual("N", lSegment.getIsVisible())) {
                    if(lSelectSql.length() > 0){
                        lSelectSql.append(" || ");
                        lSelectSql.append("chr(10)");
                        lSelectSql.append(" || ");
                    }

                    if(areEqual("TABLE", lSegment.getValidationType())) {
                        lSelectSql.append(getTableValidatedContextStatement(lSegment));
                    } else {
                        lSelectSql.append(getDefaultContextSelectStatement(lSegment));
                    }
                }
            }
        }

        return lSelectSql.toString();
    }

    /**
     * Zero fill is checked before data type, so a zero-filled DATE segment is padded rather than
     * formatted. Otherwise the output is 'Prompt: ' followed by the alias-qualified column. For
     * DATE segments the stored YYYY-MM-DD text is converted to DD-MON-YYYY instead.
     */
    private String getDefaultContextSelectStatement(DescriptiveFlexFieldContextSegment pSegment){
        String lColumnName = pSegment.getColumnName();
        String lPrompt = pSegment.getPrompt();
        if(areEqual("Yes", pSegment.getZeroFillFlag())){
            return String.format("'%s *: ' || lpad(%s.%s, '%s', '0')", escapeSqlParameter(lPrompt), mAlias, lColumnName, pSegment.getMaximumLength());
        }
        else if(areEqual("DATE", pSegment.getValueDataType())){
            // :NLSLanguage may arrive quoted, so 'FRENCH' becomes FRENCH, because the value is
            // embedded inside the already quoted NLS_DATE_LANGUAGE argument. An empty token falls
            // back to AMERICAN.
            String lNLSLanguage = mReplacementTokens.get(":NLSLanguage");
            if(FlexCommonUtils.isEmpty(lNLSLanguage)){
                lNLSLanguage = "AMERICAN";//defaulting to AMERICAN.
            }
            else if(lNLSLanguage.startsWith("'") && lNLSLanguage.endsWith("'")){
                lNLSLanguage = lNLSLanguage.substring(1, lNLSLanguage.length() - 1);
            }
            return String.format("'%s: ' || to_char(to_date(%s.%s, 'YYYY-MM-DD'),'DD-MON-YYYY','NLS_DATE_LANGUAGE=%s')"
                  , escapeSqlParameter(lPrompt)
                  , mAlias
                  , lColumnName
                  , escapeSqlParameter(lNLSLanguage));
        }

        return String.format("'%s: ' || %s.%s", escapeSqlParameter(lPrompt), mAlias, lColumnName);
    }

    /**
     * A lookup subquery is built only when the segment has an id column, or when MEANING is
     * requested and a description column distinct from the value column exists. Otherwise the
     * plain column form from the default builder is returned.
     */
    private String getTableValidatedContextStatement(DescriptiveFlexFieldContextSegment pContextSegment){
        StringBuilder lBuilder = new StringBuilder();
        String lParamColumn = "";
        boolean lIsMeaning = FlexCommonUtils.areEqual("MEANING", mCodeOrMeaning);

        boolean lTranslationNeeded = isNotEmpty(pContextSegment.getIdColumnName()) || (isNotEmpty(pContextSegment.getDescriptionColumnName()) && lIsMeaning
        && FlexCommonUtils.areNotEqual(pContextSegment.getDescriptionColumnName(), pContextSegment.getValueColumnName()));

        if (lTranslationNeeded){
            String lDisplayColumn;
            // CODE shows the value column. Otherwise the result is nvl(description, value) when a
            // description column exists, so rows with no description still show the code.
            if(areEqual("CODE", mCodeOrMeaning)) {
                lDisplayColumn = pContextSegment.getValueColumnName();
            }else if(isNotEmpty(pContextSegment.getDescriptionColumnName())) {
                lDisplayColumn = String.format("nvl(%s, %s)", pContextSegment.getDescriptionColumnName(), pContextSegment.getValueColumnName());
            }else {
                lDisplayColumn = pContextSegment.getValueColumnName();
            }
            // The row's stored column is matched against the id column when there is one, else
            // against the value column, with the key side converted to text.
            if (isNotEmpty(pContextSegment.getIdColumnName())) {
                lParamColumn = pContextSegment.getIdColumnName();
            }else {
                lParamColumn = pContextSegment.getValueColumnName();
            }

            lBuilder.append(String.format("'%s: ' || nvl((SELECT ", escapeSqlParameter(pContextSegment.getPrompt())));
            if(areEqual("Yes", pContextSegment.getZeroFillFlag())){
                lBuilder.append(String.format("lpad(%s, %s, '0')", lDisplayColumn, pContextSegment.getMaximumLength()));
            }else {
                lBuilder.append(String.format("to_char(%s)", lDisplayColumn));
            }

            // The where clause is wrapped in parentheses so OR conditions inside it cannot escape
            // the AND conditions appended after it. The per-value-set override takes precedence
            // over the segment's own clause.
            lBuilder.append(String.format("FROM %s WHERE (%s)", pContextSegment.getFromClause(), getSanitizedWhereClause(
                    mValueSetCodeWhereClauses.getOrDefault(pContextSegment.getValueSetCode(), pContextSegment.getWhereClause()))));
            // A ROWID key is converted with rowidtochar so it compares as text with the stored
            // column.
            if(areEqual("ROWID", lParamColumn)){
                lBuilder.append(String.format(" AND rowidtochar(%s) = %s.%s", lParamColumn, mAlias, pContextSegment.getColumnName()));
            }else {
                lBuilder.append(String.format(" AND to_char(%s) = %s.%s", lParamColumn, mAlias, pContextSegment.getColumnName()));
            }
            // rownum = 1 keeps the subquery to a single row when several rows match. The outer nvl
            // falls back to the stored column when none match, so an id with no lookup row still
            // prints its raw value.
            lBuilder.append(String.format(" AND rownum = 1), %s.%s)", mAlias, pContextSegment.getColumnName()));
        }else {
            return getDefaultContextSelectStatement(pContextSegment);
        }

        return lBuilder.toString();
    }

    /**
     * Normalizes a value set where clause into a bare condition, and empty input gives 1 = 1.
     * Every check tests an upper-cased copy of the original trimmed text, not the text as
     * rewritten by earlier steps. For example, a clause starting with AND, such as AND
     * enabled_flag = 'Y', gets 1 = 1 prepended so it can follow WHERE ( directly.
     */
    private String getSanitizedWhereClause(String pWhere){
        if(isEmpty(pWhere)){
            // no where clause to apply, match every row
            return "1 = 1";
        }

        String lWhere = pWhere.trim();
        String lUCWhere = lWhere.toUpperCase();
        if(lUCWhere.startsWith("AND")) {
            lWhere = String.format("1 = 1 %s", lWhere);
        }

        if(lUCWhere.contains("$FLEX$")){
            // $FLEX$ and $PROFILES.GL_SET_OF_BKS_ID references are rewritten case-insensitively to
            // :CSS_INVALID_BIND_PARAM_* names before the parameter-removal step runs.
            lWhere = lWhere.replaceAll("(?i)\\$flex\\$", ":CSS_INVALID_BIND_PARAM_FLEX");
        }

        if(lUCWhere.contains("$PROFILES.GL_SET_OF_BKS_ID")){
            lWhere = lWhere.replaceAll("(?i)\\$PROFILES.GL_SET_OF_BKS_ID", ":CSS_INVALID_BIND_PARAM_PROFILES");
        }

        // if the where clause contains bind parameters or a line comment we need to strip those out.
        if(lUCWhere.contains(":") || lUCWhere.contains("?") || lUCWhere.contains("--")){
            // This step is triggered by any colon, question mark or double dash anywhere in the
            // original text, including one inside a string literal.
            lWhere = WhereClauseParsingUtil.removeParameterizedStatementsFromWhereClause(lWhere);
        }

        // A leading WHERE keyword in any case is dropped, exactly five characters, because the
        // caller writes its own WHERE before the clause.
        if(lWhere.toLowerCase().trim().startsWith("where")){
            lWhere = lWhere.substring(5).trim();
        }
        
        //Added to handle USERENV('SESSIONID') cases.
        String lValueToReplace = "USERENV('SESSIONID')";
        String lReplacedValue = "(SELECT max(session_id) FROM fnd_sessions)";
        // String.replace is case-sensitive, so only this exact spelling is rewritten to the
        // fnd_sessions subquery.
        lWhere = lWhere.replace(lValueToReplace, lReplacedValue);

        return lWhere;
    }

    /**
     * Only the first row of the header query is used, and with no rows the result is null.
     */
    private DescriptiveFlexFieldBasicInfo fetchBasicFlexFieldInfo(){
        String lBasicDFFInfoSQL = getBasicDFFInfoSql();
        List<DescriptiveFlexFieldBasicInfo> lBasicFlexFieldInfo = (List<DescriptiveFlexFieldBasicInfo>) mFetchDataForSqlFunction
              .apply(lBasicDFFInfoSQL, (Function<Map<String, Object>, Serializable>) DescriptiveFlexFieldBasicInfo::new).toList();

        return isNotEmpty(lBasicFlexFieldInfo)
              ? lBasicFlexFieldInfo.get(0)
              : null;
    }

    /**
     * Groups segment rows by context code. Within each list the rows keep the query's order
     * (context, then sequence number), while the HashMap itself keeps no context order. A null
     * stream yields an empty map.
     */
    private Map<String, List<DescriptiveFlexFieldContextSegment>> fetchContextDetailsMap(String pApplicationId){
        Map<String, List<DescriptiveFlexFieldContextSegment>> lMap = new HashMap<>();
        Stream<DescriptiveFlexFieldContextSegment> lContextDetails = (Stream<DescriptiveFlexFieldContextSegment>) mFetchDataForSqlFunction.apply(getContextDetailsSql(pApplicationId), (Function<Map<String, Object>, Serializable>) DescriptiveFlexFieldContextSegment::new);
        if(lContextDetails != null){
            lContextDetails.forEach(lSegment -> lMap.computeIfAbsent(lSegment.getContextCode(), _key -> new ArrayList<>()).add(lSegment));
        }

        return lMap;
    }

    /**
     * Header query for one application short name and flexfield code. It returns the context
     * prompt in US, or XXX when no prompt row exists, since the outer joins keep the row. It also
     * returns the context segment's visibility (N when hidden, else its enabled flag) and its
     * database column. has_context_segment is Y when any enabled segment exists in a context other
     * than the global and context pseudo-contexts.
     */
    private String getBasicDFFInfoSql(){

        return String.format("SELECT fdf.deployment_status\n" +
              ",      fdf.descriptive_flexfield_code\n" +
              ",      fdf.delimiter\n" +
              ",      fa.application_short_name\n" +
              ",      fa.application_id\n" +
              ",      nvl(fdst.prompt,'XXX') context_prompt\n" +
              ",      (SELECT decode(fds.display_type, 'HIDDEN', 'N', 'Hidden', 'N', fds.enabled_flag)\n" +
              "        FROM   fnd_df_segments_b  fds\n" +
              "        WHERE  fds.application_id = fdf.application_id\n" +
              "        AND    fds.descriptive_flexfield_code = fdf.descriptive_flexfield_code\n" +
              "        AND    fds.context_code = 'Context Data Element'\n" +
              "        AND    fds.segment_code = 'Context Segment')  is_context_visible\n" +
              ",      (SELECT fds.column_name\n" +
              "        FROM   fnd_df_segments_b  fds\n" +
              "        WHERE  fds.application_id = fdf.application_id\n" +
              "        AND    fds.descriptive_flexfield_code = fdf.descriptive_flexfield_code\n" +
              "        AND    fds.context_code = 'Context Data Element'\n" +
              "        AND    fds.segment_code = 'Context Segment')  context_db_column\n" +
              ",      decode((SELECT count(*)\n" +
              "               FROM   fnd_df_segments_b  fds\n" +
              "               ,      fnd_df_contexts_b  fdc\n" +
              "               WHERE  fdc.application_id = fdf.application_id\n" +
              "               AND    fdc.descriptive_flexfield_code = fdf.descriptive_flexfield_code\n" +
              "               AND    fdc.context_code NOT IN ('Global Data Elements','Context Data Element')\n" +
              "               AND    fds.application_id = fdc.application_id\n" +
              "               AND    fds.descriptive_flexfield_code = fdc.descriptive_flexfield_code\n" +
              "               AND    fds.context_code = fdc.context_code\n" +
              "               AND    fds.enabled_flag = 'Y'),0,'N','Y') has_context_segment\n" +
              "FROM   fnd_application fa\n" +
              ",      fnd_df_segments_tl    fdst\n" +
              ",      fnd_df_flexfields_b   fdf\n" +
              "WHERE  fa.application_short_name = '%s'\n" +
              "AND    fdf.application_id = fa.application_id\n" +
              "AND    fdf.descriptive_flexfield_code = '%s'\n" +
              "AND    fdst.application_id(+) = fdf.application_id\n" +
              "AND    fdst.descriptive_flexfield_code(+) = fdf.descriptive_flexfield_code\n" +
              "AND    fdst.context_code(+) = 'Context Data Element'\n" +
              "AND    fdst.language(+) = 'US'\n" +
              "AND EXISTS (SELECT 'y'\n" +
              "            FROM   fnd_df_segments_b  fds\n" +
              "            WHERE  fds.application_id = fdf.application_id\n" +
              "            AND    fds.descriptive_flexfield_code = fdf.descriptive_flexfield_code\n" +
              "            AND    fds.enabled_flag = 'Y')\n"
        , escapeSqlParameter(mApplication)
        , escapeSqlParameter(mDescriptiveFlexFieldCode));
    }

    /**
     * Segment query covering every enabled segment except the context segment itself, with its
     * prompt in the :Language language. Outer joins bring in value set and table-validation
     * details, which are null for segments without them. zero_fill_flag is mapped to Yes or No
     * (null becomes No) to match the Yes checks above. mSpecificContext is inserted verbatim into
     * IN (...), so it must already be a list of quoted codes.
     */
    private String getContextDetailsSql(String pApplicationId){
        return String.format("SELECT fds.context_code\n" +
              ",      fds.column_name\n" +
              ",      decode(fds.display_type, 'HIDDEN', 'N', 'Hidden', 'N', 'Y') is_visible\n" +
              ",      fdst.prompt\n" +
              ",      fvvte.value_column_name\n" +
              ",      fvvte.from_clause\n" +
              ",      fvvte.where_clause\n" +
              ",      fvvte.id_column_name\n" +
              ",      fvvte.description_column_name\n" +
              ",      fvvs.validation_type\n" +
              ",      fvvs.maximum_length\n" +
              ",      decode(fvvs.zero_fill_flag,'Y','Yes','N','No',null,'No',fvvs.zero_fill_flag) zero_fill_flag\n" +
              ",      fvvs.value_set_code\n" +
              ",      fvvs.value_data_type\n" +
              ",      fds.uom_class\n" +
              "FROM   fnd_vs_value_sets      fvvs\n" +
              ",      fnd_vs_vt_table_ext   fvvte\n" +
              ",      fnd_df_contexts_b            fdc\n" +
              ",      fnd_df_segments_tl      fdst\n" +
              ",      fnd_df_segments_b      fds\n" +
              "WHERE  fds.application_id = %s\n" +
              "AND    fds.descriptive_flexfield_code = '%s'\n" +
              "AND    fds.context_Code != 'Context Data Element'\n" +
              "AND    fds.enabled_flag = 'Y'\n" +
              "AND    fdst.application_id = fds.application_id\n" +
              "AND    fdst.descriptive_flexfield_code = fds.descriptive_flexfield_code\n" +
              "AND    fdst.context_code = fds.context_code\n" +
              "AND    fdst.segment_code = fds.segment_code\n" +
              "AND    fdst.language = %s\n" +
              "AND    fdc.application_id(+) = fds.application_id\n" +
              "AND    fdc.descriptive_flexfield_code(+) = fds.descriptive_flexfield_code\n" +
              "AND    fdc.context_Code(+) = fds.context_Code\n" +
              "AND    fvvs.value_set_id(+) = fds.value_set_id\n" +
              "AND    fvvte.value_set_id(+) = fvvs.value_set_id\n" +
              "%s\n" +
              "%s\n" +
              "ORDER BY fds.context_code, fds.sequence_number\n",
              pApplicationId,
              escapeSqlParameter(mDescriptiveFlexFieldCode),
              mReplacementTokens.get(":Language"),
              isNotEmpty(mSpecificContext) ? String.format("AND   fds.context_code IN (%s)", mSpecificContext):"",
              mIsTranslatable ? "AND   fdc.translatable_flag = 'Y'" : "");
    }
}
