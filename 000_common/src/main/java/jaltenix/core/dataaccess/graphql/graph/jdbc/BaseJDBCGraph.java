package jaltenix.core.dataaccess.graphql.graph.jdbc;

import jaltenix.core.dataaccess.graphql.execution.ExecutionUtils;
import jaltenix.core.dataaccess.graphql.graph.BaseGraph;
import jaltenix.core.dataaccess.graphql.schema.CriteriaArguments;
import jaltenix.core.dataaccess.graphql.schema.SchemaField;
import jaltenix.core.dataaccess.graphql.schema.SchemaUtils;
import jaltenix.core.dataaccess.graphql.schema.mutation.Mutation;
import jaltenix.core.dataaccess.graphql.schema.query.Query;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;

import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLOutputType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.reactivestreams.Publisher;

/**
 * A graph over a table: generates the standard queries (a paged list with filter, orderBy and
 * page; a lookup by key), the mutations the subclass chooses (create, update, patch, delete) and,
 * when enabled, an export subscription streaming every row that matches a filter.
 * <p>
 * Names, for graph key "user" and plural name "users": users, user(id), createUser(input),
 * updateUser(id, input), patchUser(id, input), deleteUser(id), usersExport(filter, orderBy).
 *
 * @param <T> the POJO class
 * @param <K> the primary key
 */
public abstract class BaseJDBCGraph<T, K> extends BaseGraph<T, K> {

	/**
	 * Generated queries: ALL is the paged list, BY_ID the lookup by key.
	 */
	public enum JdbcQueries {
		ALL, BY_ID
	}

	/**
	 * Generated mutations.
	 */
	public enum JdbcMutations {
		CREATE, UPDATE, PATCH, DELETE
	}

	/**
	 * The table whose columns the list query filters and orders.
	 */
	public abstract FlexJDBCDef getJDBCDef();

	/**
	 * Reads one page of the objects that match the criteria.
	 */
	protected abstract PaginatedResponse<T> get(FlexPageInput pPageData, FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy,
			DataFetchingEnvironment pDataFetchingEnvironment);

	/**
	 * The queries to generate; all by default.
	 */
	protected List<JdbcQueries> generateQueries() {
		return Arrays.asList(JdbcQueries.values());
	}

	/**
	 * The mutations to generate; none by default.
	 */
	protected List<JdbcMutations> generateMutations() {
		return List.of();
	}

	/**
	 * Whether to generate the export subscription; false by default.
	 */
	protected Boolean generateExportSubscription() {
		// Boxed, so an override may return null; getSubscriptions treats null as false.
		return false;
	}

	protected T create(T pInput) {
		// Runs when a kind listed in generateMutations has no override; the message names the
		// graph and the operation.
		throw new UnsupportedOperationException(getGraphKey() + ": create");
	}

	protected T update(K pId, T pInput) {
		throw new UnsupportedOperationException(getGraphKey() + ": update");
	}

	protected T patch(K pId, T pInput) {
		throw new UnsupportedOperationException(getGraphKey() + ": patch");
	}

	protected T delete(K pId) {
		throw new UnsupportedOperationException(getGraphKey() + ": delete");
	}

	/**
	 * Streams every object that matches the criteria, for the export subscription.
	 */
	protected Publisher<T> getExportStreamFromCriteria(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria,
			DataFetchingEnvironment pDataFetchingEnvironment) {
		throw new UnsupportedOperationException(getGraphKey() + ": export");
	}

	@Override
	public List<Query> getQueries() {
		List<Query> queries = super.getQueries();
		List<JdbcQueries> generate = generateQueries();
		if (generate.contains(JdbcQueries.ALL)) {
			// One CriteriaArguments serves both the schema arguments and the fetcher, so both use
			// the filter type name built here.
			CriteriaArguments criteria = criteriaArguments();
			queries.add(query(getPluralGraphName(), "Returns a page of " + getPluralGraphName(), criteria.getArguments(true),
					SchemaUtils.getOutputType(SchemaUtils.parameterized(PaginatedResponse.class, getPojoClass())),
					env -> get(criteria.getPageInput(env), criteria.getQueryCriteria(env), criteria.getOrderByCriteria(env), env)));
		}
		if (generate.contains(JdbcQueries.BY_ID)) {
			queries.add(query(getGraphKey(), "Returns a " + getGraphKey() + " by id", List.of(idArgument()), getGraphType(), env -> {
				// Reads through this graph's own loader method getIN with a one-key list; when no
				// row is found the query returns null, not an error.
				List<T> found = getIN(List.of(id(env)), env);
				return found.isEmpty() ? null : found.get(0);
			}));
		}
		return queries;
	}

	@Override
	public List<Mutation> getMutations() {
		List<Mutation> mutations = super.getMutations();
		// Capitalised graph key for the mutation names: "user" gives "User", hence "createUser"
		// and "deleteUser". An empty graph key throws StringIndexOutOfBoundsException here.
		String name = Character.toUpperCase(getGraphKey().charAt(0)) + getGraphKey().substring(1);
		for (JdbcMutations kind : generateMutations()) {
			// A new list for each kind, because the anonymous Mutation below keeps this reference.
			List<GraphQLArgument> args = new ArrayList<>();
			// Every kind but CREATE takes id, and every kind but DELETE takes input, so update and
			// patch take both.
			if (kind != JdbcMutations.CREATE) {
				args.add(idArgument());
			}
			if (kind != JdbcMutations.DELETE) {
				args.add(GraphQLArgument.newArgument().name("input")
						.type(GraphQLNonNull.nonNull(SchemaUtils.registerInputObject(null, null, getPojoClass(), false))).build());
			}
			mutations.add(new Mutation() {

				@Override
				public String getName() {
					// Lower-cased enum name plus the capitalised key: PATCH with "user" gives
					// "patchUser".
					return kind.name().toLowerCase() + name;
				}

				@Override
				public String getDescription() {
					// PATCH with "user" gives "Patch a user".
					return kind.name().charAt(0) + kind.name().substring(1).toLowerCase() + " a " + getGraphKey();
				}

				@Override
				public List<GraphQLArgument> getArgs() {
					return args;
				}

				@Override
				public GraphQLOutputType getOutput() {
					return getGraphType();
				}

				@Override
				public Object runDataFetcher(DataFetchingEnvironment pEnv) {
					switch (kind) {
					case CREATE:
						return create(input(pEnv));
					case UPDATE:
						return update(id(pEnv), input(pEnv));
					case PATCH:
						return patch(id(pEnv), input(pEnv));
					// Only DELETE reaches this branch, since the other three enum values are
					// handled above.
					default:
						return delete(id(pEnv));
					}
				}
			});
		}
		return mutations;
	}

	@Override
	public List<SchemaField> getSubscriptions() {
		List<SchemaField> subscriptions = super.getSubscriptions();
		// Boolean.TRUE.equals also covers a null from an override.
		if (Boolean.TRUE.equals(generateExportSubscription())) {
			CriteriaArguments criteria = criteriaArguments();
			// Built as a Query through the same helper, but without a page argument, so the stream
			// covers every matching row.
			subscriptions.add(query(getPluralGraphName() + "Export", "Streams every matching " + getGraphKey(),
					criteria.getArguments(false), getGraphType(),
					env -> getExportStreamFromCriteria(criteria.getQueryCriteria(env), criteria.getOrderByCriteria(env), env)));
		}
		return subscriptions;
	}

	private CriteriaArguments criteriaArguments() {
		// Filter type name from the capitalised plural: "users" gives "UsersFilter". Generated
		// graphs pass no join configuration.
		return new CriteriaArguments(getJDBCDef(), null,
				Character.toUpperCase(getPluralGraphName().charAt(0)) + getPluralGraphName().substring(1) + "Filter");
	}

	private GraphQLArgument idArgument() {
		return GraphQLArgument.newArgument().name("id").type(GraphQLNonNull.nonNull(SchemaUtils.getInputType(getKeyClass()))).build();
	}

	@SuppressWarnings("unchecked")
	private K id(DataFetchingEnvironment pEnv) {
		// The raw argument is converted to getKeyClass(), which must match K for this unchecked
		// cast to hold.
		return (K) ExecutionUtils.convertArgument(pEnv.getArgument("id"), getKeyClass());
	}

	private T input(DataFetchingEnvironment pEnv) {
		// Only the first parsed element is used, since input is a single non-null object here.
		return ExecutionUtils.parseArgumentInput(pEnv, "input", getPojoClass(), false).get(0);
	}

	private static Query query(String pName, String pDescription, List<GraphQLArgument> pArgs, GraphQLOutputType pOutput,
			Function<DataFetchingEnvironment, Object> pFetcher) {
		return new Query() {

			@Override
			public String getName() {
				return pName;
			}

			@Override
			public String getDescription() {
				return pDescription;
			}

			@Override
			public List<GraphQLArgument> getArgs() {
				return pArgs;
			}

			@Override
			public GraphQLOutputType getOutput() {
				return pOutput;
			}

			@Override
			public Object runDataFetcher(DataFetchingEnvironment pEnv) {
				return pFetcher.apply(pEnv);
			}
		};
	}
}
