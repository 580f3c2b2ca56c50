/*
 * Turns GraphQL JSON values into plain Java objects. serialize and parseValue return their value
 * unchanged, while literals written in a query are walked recursively into LinkedHashMap, List,
 * String, Long, Double and Boolean.
 */
package jaltenix.core.dataaccess.graphql.schema.scalars;

import graphql.GraphQLContext;
import graphql.execution.CoercedVariables;
import graphql.language.ArrayValue;
import graphql.language.BooleanValue;
import graphql.language.EnumValue;
import graphql.language.FloatValue;
import graphql.language.IntValue;
import graphql.language.ObjectField;
import graphql.language.ObjectValue;
import graphql.language.StringValue;
import graphql.language.Value;
import graphql.language.VariableReference;
import graphql.schema.Coercing;
import graphql.schema.GraphQLScalarType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Untyped JSON value (maps, lists, strings, numbers, booleans); used for Map properties and
 * ScalarEnum.JSON_MAP. Values pass through unchanged.
 */
public class JsonScalar {

	/**
	 * SchemaUtils returns this shared scalar for maps, JDK types, type variables and abstract
	 * input types. Its name, JSON, is in the reserved list there, so no generated type can take
	 * it.
	 */
	public static final GraphQLScalarType instance = GraphQLScalarType.newScalar()
			.name("JSON")
			.description("Untyped JSON value")
			.coercing(new Coercing<Object, Object>() {

				@Override
				public Object serialize(Object pValue, GraphQLContext pContext, Locale pLocale) {
					return pValue;
				}

				@Override
				public Object parseValue(Object pValue, GraphQLContext pContext, Locale pLocale) {
					return pValue;
				}

				@Override
				public Object parseLiteral(Value<?> pValue, CoercedVariables pVariables, GraphQLContext pContext, Locale pLocale) {
					return toJava(pValue, pVariables);
				}
			})
			.build();

	/**
	 * Converts one literal node. Object fields keep their query order, and a variable reference is
	 * looked up in the coerced variables rather than parsed again. Any other node, such as a null
	 * literal, gives null.
	 */
	private static Object toJava(Value<?> pValue, CoercedVariables pVariables) {
		if (pValue instanceof ObjectValue) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (ObjectField f : ((ObjectValue) pValue).getObjectFields()) {
				map.put(f.getName(), toJava(f.getValue(), pVariables));
			}
			return map;
		}
		if (pValue instanceof ArrayValue) {
			List<Value> values = ((ArrayValue) pValue).getValues();
			return values.stream().map(v -> toJava(v, pVariables)).collect(Collectors.toList());
		}
		if (pValue instanceof StringValue) {
			return ((StringValue) pValue).getValue();
		}
		if (pValue instanceof IntValue) {
			// Integer literals become Long. longValueExact throws ArithmeticException when a
			// literal does not fit in 64 bits, for example 9223372036854775808.
			return ((IntValue) pValue).getValue().longValueExact();
		}
		if (pValue instanceof FloatValue) {
			return ((FloatValue) pValue).getValue().doubleValue();
		}
		if (pValue instanceof BooleanValue) {
			return ((BooleanValue) pValue).isValue();
		}
		if (pValue instanceof EnumValue) {
			// An enum literal comes through as its name string.
			return ((EnumValue) pValue).getName();
		}
		if (pValue instanceof VariableReference) {
			return pVariables.get(((VariableReference) pValue).getName());
		}
		return null;
	}
}
