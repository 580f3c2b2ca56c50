package jaltenix.core.dataaccess.graphql.execution;

import jaltenix.core.dataaccess.utils.FlexCoreContext;

import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * Helpers used while a GraphQL request executes: argument conversion to Java objects, reflective
 * calls and the root-query flag of FlexCoreContext.
 */
public final class ExecutionUtils {

	/**
	 * Converts argument values (maps and lists) to Java objects through their setters, with the
	 * same property names the schema generates.
	 */
	private static final ObjectMapper MAPPER = JsonMapper.builder()
			.enable(MapperFeature.USE_STD_BEAN_NAMING)
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
			.build();

	private ExecutionUtils() {
	}

	/**
	 * Converts an input-object argument to instances of the class.
	 *
	 * @param pEnv the environment
	 * @param pArgName the argument
	 * @param pClass the input class
	 * @param pIsList whether the argument is a list of input objects
	 * @return the objects: one for a single input, empty when the argument is null
	 */
	public static <T> List<T> parseArgumentInput(DataFetchingEnvironment pEnv, String pArgName, Class<T> pClass, boolean pIsList) {
		// Null both for a missing argument and for an explicit null.
		Object value = pEnv.getArgument(pArgName);
		if (value == null) {
			return List.of();
		}
		if (pIsList) {
			// A list argument must arrive as a Collection; each element is converted on its own.
			return ((Collection<?>) value).stream().map(v -> pClass.cast(convertArgument(v, pClass))).collect(Collectors.toList());
		}
		return List.of(pClass.cast(convertArgument(value, pClass)));
	}

	/**
	 * Converts an argument value to the Java type; values already of the type (scalars, enums,
	 * JSON maps) are returned as they are.
	 */
	public static Object convertArgument(Object pValue, Type pType) {
		JavaType type = MAPPER.constructType(pType);
		// Collections are converted even when already of the raw type, since their elements may
		// still be maps. Example: for List<Foo>, an ArrayList of maps passes isInstance but still
		// needs conversion.
		if (pValue == null || (type.getRawClass().isInstance(pValue) && !(pValue instanceof Collection))) {
			return pValue;
		}
		return MAPPER.convertValue(pValue, type);
	}

	/**
	 * Runs a root field's fetcher with the root-query flag set, restoring the flag afterwards.
	 * Nested fields and data loaders run without it.
	 */
	public static Object runRootField(DataFetcher<?> pFetcher, DataFetchingEnvironment pEnv) throws Exception {
		FlexCoreContext context = FlexCoreContext.singleton();
		boolean previous = context.isGraphqlRootQuery();
		// The previous value is restored afterwards, so a root field run inside another keeps the
		// outer value.
		context.setGraphqlRootQuery(true);
		try {
			return pFetcher.get(pEnv);
		} finally {
			context.setGraphqlRootQuery(previous);
		}
	}

	/**
	 * Calls the method, rethrowing what the method threw rather than the reflection wrapper.
	 */
	public static Object invoke(Method pMethod, Object pTarget, Object... pArgs) throws Exception {
		try {
			return pMethod.invoke(pTarget, pArgs);
		} catch (InvocationTargetException e) {
			// IllegalAccessException and IllegalArgumentException raised by invoke itself are not
			// caught and pass through unchanged.
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw (Error) e.getCause();
		}
	}
}
