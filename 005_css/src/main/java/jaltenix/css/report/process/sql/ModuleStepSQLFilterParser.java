/*
 * Turns one step field filter into a SQL where fragment for the dialect given by the adapter.
 * toWhereString first renders each raw value as a SQL literal: a quoted string, a plain number or
 * the adapter's boolean. getWhereString then checks the condition and the value count, and picks
 * an adapter clause for that condition. Pattern conditions go through getLikeWhereClause, which
 * strips the quotes again before handing bare text to the adapter.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.metadata.pojo.FieldSql;
import jaltenix.css.report.process.input.enums.CSSConditionType;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;
import jaltenix.css.report.process.sql.adapter.ISQLAdapter;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

public class ModuleStepSQLFilterParser
{
	private static final FlexLogger LOG = FlexLogger.getLogger(ModuleStepSQLFilterParser.class.getName());
	
	/**
	 * Supplies every dialect-specific piece: comparison, pattern and emptiness clauses, column
	 * lowercasing and boolean literals.
	 */
	private final ISQLAdapter mSQLAdapter;
	
	ModuleStepSQLFilterParser(ISQLAdapter pSQLAdapter)
	{
		mSQLAdapter = pSQLAdapter;
	}

	public String toWhereString(StepFieldFilterValue pFilterValue, DataTypeEnum pDataType, FieldSql pFieldSql)
		throws IllegalArgumentException
	{
		final String methodName = "toWhereString";
		LOG.logFinestEntering(methodName, new Object[] {pFilterValue, pDataType, pFieldSql});

		// Lowercasing is asked for only when the condition exists, allows casing and the filter
		// requests it; a null condition still formats here and fails in getWhereString.
		final List<String> formattedValues = pFilterValue.getValues()
			.stream()
			.map(value -> formatFilterValue(value,
				pDataType, 
				pFilterValue.getConditionType() != null &&
				pFilterValue.getConditionType().isSupportsCasing() && pFilterValue.isCaseInsensitive()))
			.toList();
		
		final String result = getWhereString(formattedValues, pFieldSql, pFilterValue);
		
		LOG.logFinestExiting(methodName, result);
		
		return result;
	}
	
	private String getWhereString(List<String> pFormattedValues, FieldSql pFieldSql, StepFieldFilterValue pFilterField)
		throws IllegalArgumentException
	{
		final String selectSQL = pFieldSql.getSelectSql();
		final CSSConditionType condition = pFilterField.getConditionType();
		final boolean isCaseInsensitive = pFilterField.isCaseInsensitive();

		if (condition == null)
		{
			throw new IllegalArgumentException("Filter condition is null");
		}

		// Too few values are rejected before the switch reads any of them; the minimum comes from
		// the condition itself.
		if (pFormattedValues.size() < condition.getMinValuesRequired())
		{
			throw new IllegalArgumentException(String.format("Filter condition %s requires at least %s value(s). Found %s.",
				condition, condition.getMinValuesRequired(), pFormattedValues.size()));
		}

		String whereString;
		
		switch (condition)
		{
			case Equals:
				// Several values become one IN or NOT IN list, while a single value uses a plain
				// comparison; for example, '1','2' gives an IN over both literals.
				whereString = pFormattedValues.size() > 1 ? 
						mSQLAdapter.getInWhereClause(selectSQL, pFormattedValues) : 
						mSQLAdapter.getEqualsWhereClause(selectSQL, pFormattedValues.get(0));
	            break;
			case NotEquals:
				whereString = pFormattedValues.size() > 1 ? 
						mSQLAdapter.getNotInWhereClause(selectSQL, pFormattedValues) : 
						mSQLAdapter.getNotEqualsWhereClause(selectSQL, pFormattedValues.get(0));
	            break;
	        case Empty:
	        	whereString = mSQLAdapter.getEmptyWhereClause(selectSQL);
	            break;
	        case IsNotEmpty:
	        	whereString = mSQLAdapter.getNotEmptyWhereClause(selectSQL);
	            break;
	        case StartsWith:
	        	whereString = getLikeWhereClause(selectSQL, isCaseInsensitive, pFormattedValues,
	        		mSQLAdapter::getStartsWithWhereClause, "or");
	            break;
	        // Negated patterns join with and, so a row passes only when it matches none of the
	        // values; positive patterns join with or.
	        case DoesNotStartWith:
	        	whereString = getLikeWhereClause(selectSQL, isCaseInsensitive, pFormattedValues,
	        		mSQLAdapter::getDoesNotStartWithWhereClause, "and");
	            break;
	        case EndsWith:
	        	whereString = getLikeWhereClause(selectSQL, isCaseInsensitive, pFormattedValues,
	        		mSQLAdapter::getEndsWithWhereClause, "or");
	            break;
	        case DoesNotEndWith:
	        	whereString = getLikeWhereClause(selectSQL, isCaseInsensitive, pFormattedValues,
	        		mSQLAdapter::getDoesNotEndWithWhereClause, "and");
	            break;
	        case Includes:
	        	whereString = getLikeWhereClause(selectSQL, isCaseInsensitive, pFormattedValues,
	        		mSQLAdapter::getIncludesWhereClause, "or");
	            break;
	        case DoesNotInclude:
	        	whereString = getLikeWhereClause(selectSQL, isCaseInsensitive, pFormattedValues,
	        		mSQLAdapter::getDoesNotIncludesWhereClause, "and");
	            break;
	        case Between:
	        	// Only the first two values are used; a third is ignored.
	        	if (pFormattedValues.size() < 2)
	        	{
	        		throw new IllegalArgumentException("Between filter type requires exactly 2 values. Received " + pFormattedValues.size());
	        	}
	        	whereString = mSQLAdapter.getBetweenWhereClause(pFieldSql.getSelectSql(), pFormattedValues.get(0), pFormattedValues.get(1));
	            break;
			default:
				// Reached by any condition value with no case above.
				throw new IncompatibleClassChangeError();
		}
		
		return whereString;
	}

	private String getLikeWhereClause(String pSelectSQL, boolean pIsCaseInsensitive, List<String> pValues, 
			IWhereLikeSupplier pWhereSupplier, String pJoinMultipleValuesWith)
	{
		// The adapter lowercases the column to match the values lowercased in unquoteSqlLiteral.
		final String formattedSelectSQL = pIsCaseInsensitive ? mSQLAdapter.lowercaseField(pSelectSQL) : pSelectSQL;

		if (pValues.size() > 1)
		{
			// The parentheses keep the chain grouped when it is combined with other conditions;
			// for example, values 'ab','cd' joined with or give (X or Y), where X and Y come from
			// the supplier.
			return String.format("(%s)", pValues.stream()
					.map(formattedValue -> {
						final String 
						unquotedValue = unquoteSqlLiteral(formattedValue, pIsCaseInsensitive);
						return pWhereSupplier.get(formattedSelectSQL, unquotedValue);
					})
					.collect(Collectors.joining(String.format(" %s ", pJoinMultipleValuesWith))));
		}
	
		final String valueWithNoQuotes = unquoteSqlLiteral(pValues.get(0), pIsCaseInsensitive);
		
		return pWhereSupplier.get(formattedSelectSQL, valueWithNoQuotes);
	}
	
	protected String unquoteSqlLiteral(String pValue, boolean pLowercase)
	{
		// Only one quote is removed at each end, so quotes doubled inside by formatString stay
		// escaped: 'o''b' becomes o''b.
		String unquoted = pValue.replaceAll("^'|'$", "");
		
		if (pLowercase)
		{
			unquoted = unquoted.toLowerCase();
		}
		
		return unquoted;
	}
	
	protected String formatFilterValue(String pValue, DataTypeEnum pDataType, boolean pCaseInsensitive)
	{
		final String methodName = "formatFilterValue";
		LOG.logFinestEntering(methodName, new Object[] {pValue, pDataType});
		
		// Trimmed first so padding does not end up inside quotes or break number parsing.
		final String formattedValue = pValue.trim();
		
		// Number types go through BigDecimal, so 1E+3 becomes 1000 and non-numeric text throws
		// NumberFormatException.
		switch (pDataType)
		{
			case String:
				return formatString(formattedValue, pCaseInsensitive);
			case Boolean:
				return formatBoolean(Boolean.parseBoolean(pValue));
			default:
				// A number is written as a numeric literal, any other value as a quoted literal.
				final String literalValue = pDataType.isNumberType() ? new BigDecimal(formattedValue).toPlainString() : formatString(formattedValue, false);
				LOG.logFinestExiting(methodName, literalValue);
				return literalValue;	
		}
	}

	protected String formatString(String pValue, boolean pCaseInsensitive)
	{
		String val = pCaseInsensitive ? pValue.toLowerCase() : pValue;
		// Runs of quotes collapse to one, one outer quote is dropped and the rest are doubled:
		// 'O''Brien' becomes 'O'Brien', then O'Brien, then 'O''Brien'.
		val = val.replaceAll("'+", "'");
		val = val.replaceAll("^'|'$", "");
		val = val.replace("'", "''");
		return String.format("'%s'", val);
	}
	
	/**
	 * Returns the adapter's truthy or falsy literal rather than a fixed true or false.
	 */
	protected String formatBoolean(boolean pValue)
	{
		if (pValue)
		{
			return mSQLAdapter.getBooleanTruthyValue();
		}
		
		return mSQLAdapter.getBooleanFalsyValue();
	}
	
	/**
	 * Matches adapter methods that take the select SQL and an unquoted value and return a pattern
	 * clause.
	 */
	@FunctionalInterface
	private interface IWhereLikeSupplier
	{
        String get(String pSelectSql, String pValue);
    }

}
