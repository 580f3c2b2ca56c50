package jaltenix.core.dataaccess.graphql.schema;

import static graphql.Scalars.GraphQLBoolean;
import static graphql.Scalars.GraphQLFloat;
import static graphql.Scalars.GraphQLInt;
import static graphql.Scalars.GraphQLString;

import jaltenix.core.dataaccess.graphql.annotations.GraphInputFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.ScalarEnum;
import jaltenix.core.dataaccess.graphql.execution.ExecutionUtils;
import jaltenix.core.dataaccess.graphql.schema.scalars.JsonScalar;
import jaltenix.core.dataaccess.graphql.schema.scalars.LongScalar;
import jaltenix.core.dataaccess.graphql.schema.scalars.TimestampScalar;
import jaltenix.core.dataaccess.graphql.schema.scalars.VoidScalar;
import jaltenix.ff.common.core.logging.FlexLogger;

import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.FieldCoordinates;
import graphql.schema.GraphQLCodeRegistry;
import graphql.schema.GraphQLEnumType;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLInputObjectField;
import graphql.schema.GraphQLInputObjectType;
import graphql.schema.GraphQLInputType;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLNamedType;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLOutputType;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLType;
import graphql.schema.GraphQLTypeReference;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Registry of the GraphQL types generated from Java classes during one schema build: object types
 * from public getters (GraphQueryFieldMeta), input types from public setters (GraphInputFieldMeta),
 * enums, scalars and the fetchers of the generated fields. Each type is built once per schema
 * build; FlexGraphQLSchema resets the registry before a build and adds its types and fetchers to
 * the schema.
 */
public final class SchemaUtils {

	private static final String CLZ_NAM = SchemaUtils.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	/**
	 * Names no generated type may take: the root types and every scalar here, so a class named
	 * String is published as String2.
	 */
	private static final List<String> RESERVED = List.of("Query", "Mutation", "Subscription", "String", "Int",
			"Float", "Boolean", "ID", "Long", "JSON", "Timestamp", "Void");

	/** Generated types by type key; object, input and enum keys differ by prefix. */
	private static final Map<String, GraphQLType> TYPES = new HashMap<>();
	/**
	 * Type key to its GraphQL name; a key keeps its first name all build long, so references made
	 * before a type is built still match it.
	 */
	private static final Map<String, String> NAMES = new HashMap<>();
	private static final Set<String> USED_NAMES = new HashSet<>(RESERVED);
	/**
	 * Keys of types under construction; re-entering one, as a self-referencing class does, yields
	 * a type reference instead of endless recursion.
	 */
	private static final Set<String> BUILDING = new HashSet<>();
	private static final Set<Class<?>> DEFERRED = new LinkedHashSet<>();
	private static final Map<FieldCoordinates, DataFetcher<?>> FETCHERS = new LinkedHashMap<>();

	private SchemaUtils() {
	}

	/**
	 * Returns the input object type generated from the setters of the class, building and
	 * registering it under the name on first use.
	 *
	 * @param pTypeName name of the input type; null for the class name followed by Input
	 * @param pDescription description, may be null
	 * @param pClass the input class
	 * @param pIsList whether the argument is a list of these objects
	 * @return the input type, or a list of it
	 */
	public static synchronized GraphQLInputType registerInputObject(String pTypeName, String pDescription, Class<?> pClass, boolean pIsList) {
		// Input types are keyed by class alone, so the first call fixes name and description; a
		// later call with another name gets that same type.
		GraphQLInputType type = inputObject(pClass, pTypeName, pDescription);
		return pIsList ? GraphQLList.list(type) : type;
	}

	/**
	 * Returns the output type for a Java type: a scalar, enum, list or an object type generated
	 * from the public getters of the class.
	 */
	public static synchronized GraphQLOutputType getOutputType(Type pType) {
		return outputType(pType, Map.of());
	}

	/**
	 * Returns the input type for a Java type: a scalar, enum, list or an input object type
	 * generated from the public setters of the class.
	 */
	public static synchronized GraphQLInputType getInputType(Type pType) {
		return inputType(pType);
	}

	/**
	 * Builds an input object type of nullable fields under a unique name derived from pName, once
	 * per key.
	 */
	public static synchronized GraphQLInputType getInputObject(String pKey, String pName, Consumer<GraphQLInputObjectType.Builder> pFields) {
		String key = "input:" + pKey;
		GraphQLType type = TYPES.get(key);
		if (type == null) {
			// The key alone decides reuse, so a later call with the same key ignores pName and
			// pFields.
			GraphQLInputObjectType.Builder builder = GraphQLInputObjectType.newInputObject().name(uniqueName(key, pName));
			pFields.accept(builder);
			type = builder.build();
			TYPES.put(key, type);
		}
		return (GraphQLInputType) type;
	}

	/**
	 * Wraps a type in non-null unless nullable.
	 */
	public static GraphQLOutputType nonNull(GraphQLOutputType pType, boolean pNullable) {
		return pNullable || pType instanceof GraphQLNonNull ? pType : GraphQLNonNull.nonNull(pType);
	}

	/**
	 * Whether the element carries an annotation named Nullable (javax.annotation and the like).
	 */
	public static boolean isNullable(AnnotatedElement pElement) {
		return isNullable(pElement.getAnnotations());
	}

	public static boolean isNullable(Annotation[] pAnnotations) {
		// Matches by simple name, so any Nullable annotation counts, but only if retained at
		// runtime, as reflection sees no other.
		return Arrays.stream(pAnnotations).anyMatch(a -> a.annotationType().getSimpleName().equals("Nullable"));
	}

	/**
	 * Clears the registry; called before each schema build.
	 */
	public static synchronized void reset() {
		TYPES.clear();
		NAMES.clear();
		USED_NAMES.clear();
		// Reserved names go back in after clearing, or the next build could hand them to generated
		// types.
		USED_NAMES.addAll(RESERVED);
		BUILDING.clear();
		DEFERRED.clear();
		FETCHERS.clear();
	}

	/**
	 * Generates the types deferred by skipSchema, then returns every named type of the registry.
	 */
	public static synchronized Set<GraphQLType> getTypes() {
		// Building a deferred type can defer more classes, so this repeats until none remain; the
		// copy is needed because outputType adds to DEFERRED meanwhile.
		while (!DEFERRED.isEmpty()) {
			List<Class<?>> deferred = new ArrayList<>(DEFERRED);
			DEFERRED.clear();
			deferred.forEach(c -> outputType(c, Map.of()));
		}
		// JsonScalar is stored under every key whose class had no fields; the set keeps it once.
		return TYPES.values().stream()
				.filter(GraphQLNamedType.class::isInstance)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Registers the fetchers of the generated fields.
	 */
	public static synchronized void registerDataFetchers(GraphQLCodeRegistry.Builder pCodeRegistry) {
		FETCHERS.forEach(pCodeRegistry::dataFetcher);
	}

	private static GraphQLScalarType scalar(Class<?> pClass) {
		if (pClass == String.class || pClass == Character.class || pClass == char.class) {
			return GraphQLString;
		}
		if (pClass == Long.class || pClass == long.class || pClass == BigInteger.class) {
			return LongScalar.instance;
		}
		if (pClass == Integer.class || pClass == int.class || pClass == Short.class || pClass == short.class
				|| pClass == Byte.class || pClass == byte.class) {
			return GraphQLInt;
		}
		if (pClass == Boolean.class || pClass == boolean.class) {
			return GraphQLBoolean;
		}
		if (pClass == Double.class || pClass == double.class || pClass == Float.class || pClass == float.class
				|| pClass == BigDecimal.class || pClass == Number.class) {
			return GraphQLFloat;
		}
		// Checked before the "java." rule below, which would otherwise turn java.util.Date,
		// java.sql.Timestamp and Void into JSON.
		if (Date.class.isAssignableFrom(pClass)) {
			return TimestampScalar.instance;
		}
		if (pClass == void.class || pClass == Void.class) {
			return VoidScalar.instance;
		}
		// Maps and other JDK types (Object, Serializable, File, Class...) travel as untyped JSON
		// rather than as object types generated from their getters.
		if (Map.class.isAssignableFrom(pClass) || pClass.getName().startsWith("java.")) {
			return JsonScalar.instance;
		}
		return null;
	}

	/**
	 * Arrays and collections are checked before scalars because collection classes live in java.*
	 * and would otherwise become JSON; a Map is no Collection and does become JSON.
	 */
	private static GraphQLOutputType outputType(Type pType, Map<TypeVariable<?>, Type> pVars) {
		if (pType instanceof TypeVariable) {
			// objectType stores bindings already resolved; an unbound variable becomes Object,
			// hence JSON.
			return outputType(pVars.getOrDefault(pType, Object.class), Map.of());
		}
		if (pType instanceof WildcardType) {
			return outputType(((WildcardType) pType).getUpperBounds()[0], pVars);
		}
		if (pType instanceof GenericArrayType) {
			return GraphQLList.list(outputType(((GenericArrayType) pType).getGenericComponentType(), pVars));
		}
		Class<?> raw = rawClass(pType);
		if (CompletionStage.class.isAssignableFrom(raw) || Future.class.isAssignableFrom(raw)) {
			// Published as the type of the completed value; a raw future or collection has no
			// argument and becomes JSON.
			return outputType(firstArgument(pType), pVars);
		}
		if (raw.isArray()) {
			return GraphQLList.list(outputType(raw.getComponentType(), pVars));
		}
		if (Collection.class.isAssignableFrom(raw)) {
			return GraphQLList.list(outputType(firstArgument(pType), pVars));
		}
		GraphQLScalarType scalar = scalar(raw);
		if (scalar != null) {
			return scalar;
		}
		if (raw.isEnum()) {
			return enumType(raw);
		}
		return objectType(pType, raw, pVars);
	}

	/**
	 * Each parameterization is its own type: the key lists the arguments and the name prefixes
	 * their simple names, e.g. PaginatedResponse<Customer> becomes CustomerPaginatedResponse.
	 */
	private static GraphQLOutputType objectType(Type pType, Class<?> pRaw, Map<TypeVariable<?>, Type> pVars) {
		final String METHOD_NAME = "objectType";
		Map<TypeVariable<?>, Type> vars = new LinkedHashMap<>();
		if (pType instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) pType).getActualTypeArguments();
			TypeVariable<?>[] params = pRaw.getTypeParameters();
			for (int i = 0; i < params.length; i++) {
				vars.put(params[i], args[i] instanceof TypeVariable ? pVars.getOrDefault(args[i], Object.class) : args[i]);
			}
		}
		String key = "object:" + pRaw.getName() + (vars.isEmpty() ? ""
				: vars.values().stream().map(Type::getTypeName).collect(Collectors.joining(",", "<", ">")));
		GraphQLType done = TYPES.get(key);
		if (done != null) {
			return (GraphQLOutputType) done;
		}
		// Named before the recursion check, so a reference to a class still being built names the
		// type it becomes.
		String name = uniqueName(key, vars.values().stream().map(t -> rawClass(t).getSimpleName()).collect(Collectors.joining())
				+ pRaw.getSimpleName());
		if (!BUILDING.add(key)) {
			return GraphQLTypeReference.typeRef(name);
		}
		LOG.logFineEntering(METHOD_NAME, key);
		try {
			GraphQLObjectType.Builder builder = GraphQLObjectType.newObject().name(name);
			Map<String, DataFetcher<?>> fetchers = new LinkedHashMap<>();
			// getMethods has no set order; sorting by name, then fewer parameters, fixes field
			// order and makes getFoo() win over getFoo(env) and getFoo over isFoo.
			for (Method m : sortedMethods(pRaw)) {
				String field = getterField(m);
				GraphQueryFieldMeta meta = m.getAnnotation(GraphQueryFieldMeta.class);
				if (field == null || fetchers.containsKey(field) || (meta != null && meta.ignore())) {
					continue;
				}
				GraphQLOutputType type = meta != null && meta.skipSchema() ? deferredType(m.getGenericReturnType(), vars)
						: outputType(m.getGenericReturnType(), vars);
				// Only primitive returns become non-null unless marked nullable: int getCount()
				// gives Int!, Integer getCount() gives Int.
				boolean nullable = !m.getReturnType().isPrimitive() || (meta != null && meta.nullable()) || isNullable(m);
				builder.field(GraphQLFieldDefinition.newFieldDefinition().name(field).type(nonNull(type, nullable)));
				fetchers.put(field, env -> ExecutionUtils.invoke(m, env.getSource(),
						m.getParameterCount() == 1 ? new Object[] {env} : new Object[0]));
			}
			// A class without getters is published as JSON, since a GraphQL object type needs at
			// least one field.
			GraphQLOutputType result = JsonScalar.instance;
			if (!fetchers.isEmpty()) {
				result = builder.build();
				fetchers.forEach((field, fetcher) -> FETCHERS.put(FieldCoordinates.coordinates(name, field), fetcher));
			}
			TYPES.put(key, result);
			LOG.logFineExiting(METHOD_NAME, name);
			return result;
		} finally {
			// Runs on failure too, so no key is left that would later yield a reference to a type
			// never built.
			BUILDING.remove(key);
		}
	}

	/**
	 * A reference by name to the object type of a skipSchema getter, whose type is generated at
	 * the end of the build.
	 */
	private static GraphQLOutputType deferredType(Type pType, Map<TypeVariable<?>, Type> pVars) {
		Class<?> raw = rawClass(pType);
		if (CompletionStage.class.isAssignableFrom(raw) || Future.class.isAssignableFrom(raw)) {
			return deferredType(firstArgument(pType), pVars);
		}
		// Only a plain class is deferred; a parameterized type is built now because its key would
		// not match the reference below.
		if (raw.isEnum() || raw.isArray() || scalar(raw) != null || Collection.class.isAssignableFrom(raw)
				|| pType instanceof ParameterizedType) {
			return outputType(pType, pVars);
		}
		DEFERRED.add(raw);
		// Same key and base name objectType uses for a non-parameterized class, so this reference
		// names the type getTypes builds later.
		return GraphQLTypeReference.typeRef(uniqueName("object:" + raw.getName(), raw.getSimpleName()));
	}

	private static GraphQLInputType inputType(Type pType) {
		if (pType instanceof WildcardType) {
			return inputType(((WildcardType) pType).getUpperBounds()[0]);
		}
		if (pType instanceof TypeVariable) {
			return JsonScalar.instance;
		}
		if (pType instanceof GenericArrayType) {
			return GraphQLList.list(inputType(((GenericArrayType) pType).getGenericComponentType()));
		}
		Class<?> raw = rawClass(pType);
		if (raw.isArray()) {
			return GraphQLList.list(inputType(raw.getComponentType()));
		}
		if (Collection.class.isAssignableFrom(raw)) {
			return GraphQLList.list(inputType(firstArgument(pType)));
		}
		GraphQLScalarType scalar = scalar(raw);
		if (scalar != null) {
			return scalar;
		}
		if (raw.isEnum()) {
			return enumType(raw);
		}
		// Interfaces and abstract classes get no input object type; they take JSON.
		if (raw.isInterface() || Modifier.isAbstract(raw.getModifiers())) {
			return JsonScalar.instance;
		}
		return inputObject(raw, null, null);
	}

	private static GraphQLInputType inputObject(Class<?> pClass, String pName, String pDescription) {
		String key = "input:" + pClass.getName();
		GraphQLType done = TYPES.get(key);
		if (done != null) {
			return (GraphQLInputType) done;
		}
		String simple = pClass.getSimpleName();
		String name = uniqueName(key, pName != null ? pName : simple.endsWith("Input") ? simple : simple + "Input");
		if (!BUILDING.add(key)) {
			return GraphQLTypeReference.typeRef(name);
		}
		try {
			GraphQLInputObjectType.Builder builder = GraphQLInputObjectType.newInputObject().name(name).description(pDescription);
			Set<String> fields = new HashSet<>();
			for (Method m : sortedMethods(pClass)) {
				GraphInputFieldMeta meta = m.getAnnotation(GraphInputFieldMeta.class);
				if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1 || !m.getName().startsWith("set")
						|| m.getName().length() < 4 || (meta != null && meta.ignore())) {
					continue;
				}
				String field = decapitalize(m.getName().substring(3));
				if (fields.add(field)) {
					GraphQLInputType type = meta != null && meta.scalarType() == ScalarEnum.JSON_MAP ? JsonScalar.instance
							: inputType(m.getGenericParameterTypes()[0]);
					builder.field(GraphQLInputObjectField.newInputObjectField().name(field).type(type));
				}
			}
			// A class without setters is published as JSON, since an input object type needs at
			// least one field.
			GraphQLInputType result = fields.isEmpty() ? JsonScalar.instance : builder.build();
			TYPES.put(key, result);
			return result;
		} finally {
			BUILDING.remove(key);
		}
	}

	private static GraphQLEnumType enumType(Class<?> pClass) {
		String key = "enum:" + pClass.getName();
		// uniqueName touches only NAMES and USED_NAMES, so TYPES is not modified during its own
		// computeIfAbsent.
		return (GraphQLEnumType) TYPES.computeIfAbsent(key, k -> {
			GraphQLEnumType.Builder builder = GraphQLEnumType.newEnum().name(uniqueName(k, pClass.getSimpleName()));
			for (Object constant : pClass.getEnumConstants()) {
				builder.value(((Enum<?>) constant).name(), constant);
			}
			return builder.build();
		});
	}

	/**
	 * The field name of a public instance getter (getX or isX, with no parameter or only a
	 * DataFetchingEnvironment), or null.
	 */
	private static String getterField(Method pMethod) {
		Class<?>[] params = pMethod.getParameterTypes();
		String name = pMethod.getName();
		Class<?> ret = pMethod.getReturnType();
		if (Modifier.isStatic(pMethod.getModifiers()) || pMethod.getDeclaringClass() == Object.class
				|| ret == void.class || params.length > 1 || (params.length == 1 && params[0] != DataFetchingEnvironment.class)) {
			return null;
		}
		if (name.startsWith("get") && name.length() > 3) {
			return decapitalize(name.substring(3));
		}
		if (name.startsWith("is") && name.length() > 2 && (ret == boolean.class || ret == Boolean.class)) {
			return decapitalize(name.substring(2));
		}
		return null;
	}

	private static List<Method> sortedMethods(Class<?> pClass) {
		return Arrays.stream(pClass.getMethods())
				.filter(m -> !m.isBridge() && !m.isSynthetic())
				.sorted(Comparator.comparing(Method::getName).thenComparing(Method::getParameterCount))
				.collect(Collectors.toList());
	}

	/**
	 * Bean-style property name: the first letter lower-cased unless the first two are upper case.
	 */
	public static String decapitalize(String pName) {
		// Callers always pass at least one character after the prefix: "Name" gives "name", "URL"
		// stays "URL".
		if (pName.length() > 1 && Character.isUpperCase(pName.charAt(1)) && Character.isUpperCase(pName.charAt(0))) {
			return pName;
		}
		return Character.toLowerCase(pName.charAt(0)) + pName.substring(1);
	}

	private static String uniqueName(String pKey, String pBase) {
		return NAMES.computeIfAbsent(pKey, k -> {
			// Characters outside GraphQL names become underscores; a taken name gets a suffix from
			// 2 up: Customer, Customer2, Customer3. Memoized per key, so pBase counts only once.
			String base = pBase.replaceAll("[^_0-9A-Za-z]", "_");
			String name = base;
			for (int i = 2; !USED_NAMES.add(name); i++) {
				name = base + i;
			}
			return name;
		});
	}

	private static Class<?> rawClass(Type pType) {
		if (pType instanceof Class) {
			return (Class<?>) pType;
		}
		if (pType instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) pType).getRawType();
		}
		return Object.class;
	}

	private static Type firstArgument(Type pType) {
		return pType instanceof ParameterizedType ? ((ParameterizedType) pType).getActualTypeArguments()[0] : Object.class;
	}

	/**
	 * A parameterized type, e.g. PaginatedResponse of a graph's POJO class.
	 */
	public static ParameterizedType parameterized(Class<?> pRaw, Type... pArgs) {
		return new ParameterizedType() {

			@Override
			public Type[] getActualTypeArguments() {
				return pArgs.clone();
			}

			@Override
			public Type getRawType() {
				return pRaw;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}

			@Override
			public String getTypeName() {
				// objectType builds type keys from this name, so equal arguments must give equal
				// text.
				return pRaw.getName() + Arrays.stream(pArgs).map(Type::getTypeName).collect(Collectors.joining(",", "<", ">"));
			}
		};
	}
}
