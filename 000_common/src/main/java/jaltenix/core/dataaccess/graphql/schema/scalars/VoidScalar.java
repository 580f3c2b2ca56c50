/*
 * Backs the Void scalar that SchemaUtils assigns to void and Void types. Every coercing direction
 * discards its input and returns null, so a fetcher's result never reaches the response.
 */
package jaltenix.core.dataaccess.graphql.schema.scalars;

import graphql.GraphQLContext;
import graphql.execution.CoercedVariables;
import graphql.language.Value;
import graphql.schema.Coercing;
import graphql.schema.GraphQLScalarType;

import java.util.Locale;

/**
 * Output type of operations that return no data; always serialized as null.
 */
public class VoidScalar {

	public static final GraphQLScalarType instance = GraphQLScalarType.newScalar()
			.name("Void")
			.description("No data; always null")
			.coercing(new Coercing<Object, Object>() {

				@Override
				public Object serialize(Object pValue, GraphQLContext pContext, Locale pLocale) {
					// Whatever the fetcher returned is dropped here, including a non-null value.
					return null;
				}

				@Override
				public Object parseValue(Object pValue, GraphQLContext pContext, Locale pLocale) {
					return null;
				}

				@Override
				public Object parseLiteral(Value<?> pValue, CoercedVariables pVariables, GraphQLContext pContext, Locale pLocale) {
					return null;
				}
			})
			.build();
}
