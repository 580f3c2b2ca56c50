/*
 * Builds an ID/VALUE list query from one CSSListDataSql, adding its columns, FROM and WHERE only
 * when its check-exists condition holds.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.CSSListDataSql;

public class ListDataSQLBuilder extends ModuleSQLBuilder {

    protected static final String ID = "ID";
    protected static final String VALUE = "VALUE";
    protected final CSSListDataSql mSql;

    public ListDataSQLBuilder(final CSSListDataSql pSql, final CSSEnvironment pEnvironment) {
        super(pEnvironment);
        mSql = pSql;
    }

    @Override
    protected void parse() {
        // When the condition fails nothing is added and the builder stays empty.
        if (evaluateCheckExistCondition(mSql.getCheckExistsConditionObject())) {
            mSQLBuilder.select(String.format("%s as %s", mSql.getIdField(), getIdName()));
            mSQLBuilder.select(String.format("%s as %s", mSql.getValueField(), getValueName()));
            mSQLBuilder.from(mSql.getFrom());
            mSQLBuilder.where(mSql.getWhere());
        }
    }

    /**
     * Subclasses may override these two getters to change the column aliases; the defaults are ID
     * and VALUE.
     */
    public String getIdName() {
        return ID;
    }

    public String getValueName() {
        return VALUE;
    }
}
