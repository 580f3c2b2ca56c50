/*
 * Builds a row-count query for a module step: one COUNT(1) block per step SQL entry, with tables
 * and conditions added by inherited helpers, joined by UNION ALL.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.ModuleStepSql;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.sql.adapter.ISQLAdapter;

public class ModuleStepCountSQLBuilder extends ModuleStepSQLBuilder {

    public ModuleStepCountSQLBuilder(final ISQLAdapter pAdapter,
                                     final ModuleStepFetchContext pFetchContext,
                                     final CSSEnvironment pEnvironment) {
        super(pAdapter, pFetchContext, pEnvironment);
    }


    @Override
    public String getSQLString() {
        // Replaces the base getSQLString, so parse is never called; the first entry uses the fresh
        // builder and each later one closes the previous block with startUnion.
        for (int i = 0; i < getModuleStep().getStepSql().size(); i++) {
            if (i != 0) {
                startUnion();
            }
            ModuleStepSql stepSql = getModuleStep().getStepSql().get(i);

            mSQLBuilder.select("COUNT(1) AS COUNT");

            parseTables(stepSql);
            parseWhere(stepSql);
        }
        // Runs after the loop, so the additional SQL goes only into the last block.
        parseAdditionalSql();

        String sqlString = mSQLBuilder.toSQLString();
        mSQLBlocks.add(sqlString);
        // UNION ALL keeps one count row per block; plain UNION would merge blocks with equal
        // counts into one row.
        sqlString = String.join(" UNION ALL ", mSQLBlocks);
        sqlString = replaceTokens(sqlString);
        return sqlString;
    }
}
