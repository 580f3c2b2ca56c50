/*
 * Builds the list-of-values query for one filterable step field: the filter LOV column aliased to
 * the field code, its FROM and WHERE, then extra FROM/WHERE from the filter and, when the filter
 * asks and a step is given, from the step. A filter parameter value is bound through the :P token.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.AdditionalSql;
import jaltenix.css.core.metadata.pojo.FilterLOVSql;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.Map;

import javax.annotation.Nullable;

public class FilterSQLBuilder extends ModuleSQLBuilder {

    private final ModuleStepField mField;
    private final ModuleStep mStep;

    public FilterSQLBuilder(@Nullable final ModuleStep pStep,
                            final ModuleStepField pField,
                            final CSSEnvironment pEnvironment) {
        super(pEnvironment);
        mField = pField;
        mStep = pStep;
    }

    @Override
    protected void parse() {
        // Throws NoSuchElementException, via getLovSql, when no LOV variant applies.
        FilterLOVSql lovSQL = getLovSql();

        mSQLBuilder.select(String.format("%s as %s", lovSQL.getSelect(), mField.getCode()));
        mSQLBuilder.from(lovSQL.getFrom());
        mSQLBuilder.where(lovSQL.getWhere());

        String paramValue = getParamValue();
        if (FlexCommonUtils.isNotEmpty(paramValue)) {
            // Registered inside parse, which getSQLString runs before replaceTokens, so :P is
            // replaced in the same call; without a parameter value :P stays in the text.
            withReplacementTokens(Map.of(":P", paramValue));
        }
        AdditionalSql additionalSQL = mField.getFilter().getAdditionalSql();
        if (additionalSQL != null) {
            mSQLBuilder.from(additionalSQL.getFrom());
            mSQLBuilder.where(additionalSQL.getWhere());
        }

        // Step-level SQL is added only when the filter opts in, and the step may be null.
        if (mField.getFilter().isUseModuleStepAdditionalSql()
                && mStep != null
                && mStep.getAdditionalSql() != null) {
            mSQLBuilder.from(mStep.getAdditionalSql().getFrom());
            mSQLBuilder.where(mStep.getAdditionalSql().getWhere());
        }
    }

    protected String getParamValue() {
        String rawValue = mField.getFilter().getParameterValue();
        // Empty means no parameter, so parse registers no :P token.
        if (FlexCommonUtils.isEmpty(rawValue)) {
            return null;
        }
        // A value already holding a single quote is used as written; otherwise it is quoted, e.g.
        // ABC becomes 'ABC'.
        if (rawValue.contains("'")) {
            return rawValue;
        } else {
            return String.format("'%s'", rawValue);
        }
    }

    protected FilterLOVSql getLovSql() {
        // First variant in list order whose check-exists condition holds, a null condition always
        // holding.
        return mField.getFilter().getFilterLovObject().getLovSqls()
                .stream()
                .filter(lov -> evaluateCheckExistCondition(lov.getCheckExistsConditionObject()))
                .findFirst()
                .orElseThrow();
    }


}
