/*
 * Converts values of the Timestamp scalar. Dates go out as ISO-8601 instant strings, and input,
 * given either as an instant string or as epoch milliseconds, always comes back as
 * java.sql.Timestamp.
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
import graphql.schema.GraphQLScalarType;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time scalar for java.util.Date and java.sql.Timestamp values. Serialized as an ISO-8601
 * instant; accepts an ISO-8601 instant or epoch milliseconds, parsed to Timestamp.
 */
public class TimestampScalar {

	public static final GraphQLScalarType instance = GraphQLScalarType.newScalar()
			.name("Timestamp")
			.description("ISO-8601 instant")
			.coercing(new Coercing<Timestamp, String>() {

				@Override
				public String serialize(Object pValue, GraphQLContext pContext, Locale pLocale) {
					// A Timestamp passes this Date check too, since it extends Date. Any other
					// value is written in its string form.
					return pValue instanceof Date ? ((Date) pValue).toInstant().toString() : String.valueOf(pValue);
				}

				@Override
				public Timestamp parseValue(Object pValue, GraphQLContext pContext, Locale pLocale) {
					try {
						// A number is taken as epoch milliseconds and cut down by longValue, so
						// 1.9 becomes 1 ms after the epoch. Any other value must parse with
						// Instant.parse as a UTC instant ending in Z. Parse errors and a null
						// value both surface as CoercingParseValueException.
						if (pValue instanceof Number) {
							return new Timestamp(((Number) pValue).longValue());
						}
						return Timestamp.from(Instant.parse(pValue.toString()));
					} catch (RuntimeException e) {
						throw new CoercingParseValueException("Not a timestamp: " + pValue, e);
					}
				}

				@Override
				public Timestamp parseLiteral(Value<?> pValue, CoercedVariables pVariables, GraphQLContext pContext, Locale pLocale) {
					if (pValue instanceof StringValue) {
						return parseValue(((StringValue) pValue).getValue(), pContext, pLocale);
					}
					if (pValue instanceof IntValue) {
						// Integer literals are epoch milliseconds, so 0 is the epoch itself.
						return new Timestamp(((IntValue) pValue).getValue().longValue());
					}
					throw new CoercingParseLiteralException("Not a timestamp: " + pValue);
				}
			})
			.build();
}
