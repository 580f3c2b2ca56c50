/*
 * Coerces values of the Long scalar. serialize and parseValue share toLong and wrap its failures
 * in the matching coercing exception, while parseLiteral accepts an integer literal or a quoted
 * string of digits.
 */
package jaltenix.core.dataaccess.graphql.schema.scalars;

import graphql.GraphQLContext;
import graphql.execution.CoercedVariables;
import graphql.language.IntValue;
import graphql.language.StringValue;
import graphql.language.Value;
import graphql.schema.Coercing;
import graphql.schema.CoercingParseLiteralException;
import graphql.schema.CoercingParseValueException;
import graphql.schema.CoercingSerializeException;
import graphql.schema.GraphQLScalarType;

import java.util.Locale;

/**
 * 64-bit integer scalar; values arrive in fetchers as Long.
 */
public class LongScalar {

	public static final GraphQLScalarType instance = GraphQLScalarType.newScalar()
			.name("Long")
			.description("64-bit integer")
			.coercing(new Coercing<Long, Long>() {

				@Override
				public Long serialize(Object pValue, GraphQLContext pContext, Locale pLocale) {
					try {
						return toLong(pValue);
					} catch (RuntimeException e) {
						throw new CoercingSerializeException("Not a Long: " + pValue, e);
					}
				}

				@Override
				public Long parseValue(Object pValue, GraphQLContext pContext, Locale pLocale) {
					try {
						return toLong(pValue);
					} catch (RuntimeException e) {
						throw new CoercingParseValueException("Not a Long: " + pValue, e);
					}
				}

				@Override
				public Long parseLiteral(Value<?> pValue, CoercedVariables pVariables, GraphQLContext pContext, Locale pLocale) {
					if (pValue instanceof IntValue) {
						// The conversion is exact, so a literal outside the long range fails with
						// ArithmeticException instead of wrapping around.
						return ((IntValue) pValue).getValue().longValueExact();
					}
					if (pValue instanceof StringValue) {
						// A string literal such as "42" goes through parseValue, so it is trimmed
						// and parsed like a variable value.
						return parseValue(((StringValue) pValue).getValue(), pContext, pLocale);
					}
					throw new CoercingParseLiteralException("Not a Long: " + pValue);
				}
			})
			.build();

	/**
	 * A number must be whole: 3.0 passes as 3, while 3.5 has doubleValue 3.5 against longValue 3
	 * and is rejected. Anything else is parsed from its trimmed string, so " 7 " yields 7 and
	 * "abc" throws NumberFormatException.
	 */
	private static Long toLong(Object pValue) {
		if (pValue instanceof Number) {
			Number n = (Number) pValue;
			if (n.doubleValue() != n.longValue()) {
				throw new IllegalArgumentException("fraction");
			}
			return n.longValue();
		}
		return Long.valueOf(pValue.toString().trim());
	}
}
