/*
 * Fills the inherited SQL builder with a two-column lookup query from a translation config: the
 * configured id and value expressions, aliased ID and VALUE, plus the config's from and where.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;

public class TranslationSQLBuilder
	extends ModuleSQLBuilder
{
	protected SqlTranslationProcessConfig mSql;
	
	protected final static String 
		ID = "ID",
		VALUE = "VALUE";

	public TranslationSQLBuilder(SqlTranslationProcessConfig pSql, CSSEnvironment pEnvironment)
	{
		super(pEnvironment);
		mSql = pSql;
	}
	
	@Override
	protected void parse()
	{
		mSQLBuilder.select(String.format("%s as %s", mSql.getIdField(), this.getIdName()));
		mSQLBuilder.select(String.format("%s as %s", mSql.getValueField(), this.getValueName()));
		mSQLBuilder.from(mSql.getFrom());
		mSQLBuilder.where(mSql.getWhere());
	}
	
	/**
	 * Overriding these getters changes the aliases that parse writes.
	 */
	public String getIdName()
	{
		return ID;
	}
	
	public String getValueName()
	{
		return VALUE;
	}
	
}
