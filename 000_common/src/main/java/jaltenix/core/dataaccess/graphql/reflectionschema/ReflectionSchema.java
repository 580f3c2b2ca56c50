/*
 * Turns annotated public static methods into root fields. buildJavaSchema walks the static methods
 * of each class in name order and hands each one to addMethod or addPagedMethod. Both add a field
 * definition to the given type builder and register a fetcher at the same coordinates in the code
 * registry. Plain fetchers convert each argument to its parameter's type. Paged fetchers build
 * criteria from the filter, orderBy and page arguments through one CriteriaArguments per method.
 * register wraps every fetcher in ExecutionUtils.runRootField, and each method is invoked with a
 * null receiver.
 */
package jaltenix.core.dataaccess.graphql.reflectionschema;

import jaltenix.core.dataaccess.graphql.execution.ExecutionUtils;
import jaltenix.core.dataaccess.graphql.reflectionschema.filter.FilterJoinConfig;
import jaltenix.core.dataaccess.graphql.schema.CriteriaArguments;
import jaltenix.core.dataaccess.graphql.schema.SchemaUtils;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.ff.common.core.logging.FlexLogger;

import graphql.schema.DataFetcher;
import graphql.schema.FieldCoordinates;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLCodeRegistry;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLInputType;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLObjectType;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Generates root fields from the public static methods of graph classes annotated GQLQuery,
 * GQLPagedQuery or GQLMutation. Arguments are the method parameters by name (the classes are
 * compiled with -parameters), non-null unless annotated Nullable; argument values are converted to
 * the parameter types, and the output type is generated from the return type.
 */
public final class ReflectionSchema {

	private static final String CLZ_NAM = ReflectionSchema.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	private ReflectionSchema() {
	}

	/**
	 * Adds the annotated methods of the classes to the query and mutation types.
	 */
	public static void buildJavaSchema(List<Class<?>> pGraphClasses, GraphQLObjectType.Builder pQueryBuilder,
			GraphQLObjectType.Builder pMutationBuilder, GraphQLCodeRegistry.Builder pCodeRegistryBuilder) {
		final String METHOD_NAME = "buildJavaSchema";
		LOG.logFineEntering(METHOD_NAME, pGraphClasses);
		for (Class<?> graph : pGraphClasses) {
			for (Method m : methods(graph)) {
				GQLQuery query = m.getAnnotation(GQLQuery.class);
				GQLPagedQuery paged = m.getAnnotation(GQLPagedQuery.class);
				GQLMutation mutation = m.getAnnotation(GQLMutation.class);
				// The annotations are checked in this order, so a method carrying GQLQuery and
				// another annotation becomes a plain query only, one with GQLMutation and
				// GQLPagedQuery becomes a mutation, and static methods with none of the three are
				// skipped.
				if (query != null) {
					addMethod(pQueryBuilder, "Query", query.name(), query.description(), m, pCodeRegistryBuilder);
				} else if (mutation != null) {
					addMethod(pMutationBuilder, "Mutation", mutation.name(), mutation.description(), m, pCodeRegistryBuilder);
				} else if (paged != null) {
					addPagedMethod(pQueryBuilder, paged, m, pCodeRegistryBuilder);
				}
			}
		}
		LOG.logFineExiting(METHOD_NAME);
	}

	private static List<Method> methods(Class<?> pGraph) {
		// getMethods yields public methods, inherited ones included. Non-static ones are dropped
		// because the fetchers invoke with no instance, and sorting by name gives a fixed field
		// order, since getMethods promises none.
		List<Method> methods = new ArrayList<>(Arrays.asList(pGraph.getMethods()));
		methods.removeIf(m -> !Modifier.isStatic(m.getModifiers()));
		methods.sort(Comparator.comparing(Method::getName));
		return methods;
	}

	private static void addMethod(GraphQLObjectType.Builder pType, String pTypeName, String pName, String pDescription, Method pMethod,
			GraphQLCodeRegistry.Builder pCodeRegistry) {
		// The parameters are read once and captured by the fetcher, so the argument names in the
		// schema and the lookups at run time stay in step.
		Parameter[] params = pMethod.getParameters();
		GraphQLFieldDefinition.Builder field = field(pName, pDescription, pMethod);
		for (Parameter p : params) {
			GraphQLInputType type = SchemaUtils.getInputType(p.getParameterizedType());
			field.argument(GraphQLArgument.newArgument().name(p.getName())
					.type(SchemaUtils.isNullable(p) ? type : GraphQLNonNull.nonNull(type)));
		}
		pType.field(field);
		register(pCodeRegistry, pTypeName, pName, env -> {
			Object[] args = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				// Each value is looked up by parameter name and converted to the full generic
				// parameter type, not just its raw class.
				args[i] = ExecutionUtils.convertArgument(env.getArgument(params[i].getName()), params[i].getParameterizedType());
			}
			return ExecutionUtils.invoke(pMethod, null, args);
		});
	}

	private static void addPagedMethod(GraphQLObjectType.Builder pQuery, GQLPagedQuery pPaged, Method pMethod,
			GraphQLCodeRegistry.Builder pCodeRegistry) {
		FilterJoinConfig join = null;
		FlexJDBCDef def;
		try {
			// jdbcDef must offer a public static no-argument singleton(); a missing method, a
			// failing call or a join class without a no-argument constructor fails schema building
			// with IllegalStateException instead of failing at query time.
			def = (FlexJDBCDef) pPaged.jdbcDef().getMethod("singleton").invoke(null);
			// FilterJoinConfig itself marks "no joins" and is abstract, so join stays null and no
			// instance is attempted.
			if (pPaged.joinConfig() != FilterJoinConfig.class) {
				join = pPaged.joinConfig().getDeclaredConstructor().newInstance();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Paged query " + pPaged.name() + ": " + e, e);
		}
		String name = pPaged.name();
		// The type name comes from the field name: "orders" gives "OrdersFilter"; an empty name
		// would fail on charAt(0).
		CriteriaArguments criteria = new CriteriaArguments(def, join,
				Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Filter");
		pQuery.field(field(name, pPaged.description(), pMethod).arguments(criteria.getArguments(true)));
		// Parameters are matched by exact type rather than by position, so they may come in any
		// order; a parameter of any other type, or of a subclass, receives null.
		Class<?>[] types = pMethod.getParameterTypes();
		register(pCodeRegistry, "Query", name, env -> {
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				if (types[i] == FlexDBQueryCriteria.class) {
					args[i] = criteria.getQueryCriteria(env);
				} else if (types[i] == FlexDBOrderByCriteria.class) {
					args[i] = criteria.getOrderByCriteria(env);
				} else if (types[i] == FlexPageInput.class) {
					args[i] = criteria.getPageInput(env);
				}
			}
			return ExecutionUtils.invoke(pMethod, null, args);
		});
	}

	private static GraphQLFieldDefinition.Builder field(String pName, String pDescription, Method pMethod) {
		return GraphQLFieldDefinition.newFieldDefinition()
				.name(pName)
				.description(pDescription.isEmpty() ? null : pDescription)
				.type(SchemaUtils.getOutputType(pMethod.getGenericReturnType()));
	}

	private static void register(GraphQLCodeRegistry.Builder pCodeRegistry, String pTypeName, String pName, DataFetcher<?> pFetcher) {
		// The fetcher is found only when pTypeName matches the name of the type that the field was
		// added to, "Query" or "Mutation".
		pCodeRegistry.dataFetcher(FieldCoordinates.coordinates(pTypeName, pName),
				(DataFetcher<?>) env -> ExecutionUtils.runRootField(pFetcher, env));
	}
}
