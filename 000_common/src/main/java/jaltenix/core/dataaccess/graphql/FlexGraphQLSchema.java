/*
 * Assembles one GraphQL schema from every registered IFlexGraphQLSchemaBuilder and runs requests
 * against it. getSchema and getGraphQL build lazily under the instance lock and cache the result;
 * registering a builder or calling resetSchema clears both caches, so the next use rebuilds.
 * execute flags the thread as GraphQL execution in FlexCoreContext, gives each request a fresh
 * DataLoaderRegistry from the same builders, and restores the earlier flag when done.
 */
package jaltenix.core.dataaccess.graphql;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.core.dataaccess.graphql.graph.BaseGraph;
import jaltenix.core.dataaccess.graphql.schema.SchemaField;
import jaltenix.core.dataaccess.graphql.schema.SchemaUtils;
import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.schema.FieldCoordinates;
import graphql.schema.GraphQLCodeRegistry;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLSchema;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dataloader.DataLoaderRegistry;

/**
 * The application's GraphQL schema, assembled from the registered schema builders. It is built
 * on first use and kept until resetSchema.
 */
public final class FlexGraphQLSchema {

	private static final String CLZ_NAM = FlexGraphQLSchema.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	/**
	 * Created eagerly; the private constructor keeps it the only instance.
	 */
	private static final FlexGraphQLSchema singleton = new FlexGraphQLSchema();

	/**
	 * Copy-on-write so newDataLoaderRegistry and buildSchema can iterate while another thread
	 * registers a builder, since the add does not take the instance lock.
	 */
	private final List<IFlexGraphQLSchemaBuilder> mBuilders = new CopyOnWriteArrayList<>();
	/**
	 * Both caches are read and written only inside synchronized methods; null means not built yet.
	 */
	private GraphQLSchema mSchema;
	private GraphQL mGraphQL;

	private FlexGraphQLSchema() {
	}

	public static FlexGraphQLSchema singleton() {
		return singleton;
	}

	/**
	 * Adds a builder; the schema is rebuilt on next use.
	 */
	public void registerFlexSchemaBuilder(IFlexGraphQLSchemaBuilder pBuilder) {
		mBuilders.add(pBuilder);
		// Clearing both caches after the add makes the next getSchema or getGraphQL include the
		// new builder.
		resetSchema();
	}

	/**
	 * Drops the built schema; the next getSchema builds it again.
	 */
	public synchronized void resetSchema() {
		mSchema = null;
		mGraphQL = null;
	}

	/**
	 * The schema, built on first use.
	 */
	public synchronized GraphQLSchema getSchema() {
		if (mSchema == null) {
			mSchema = buildSchema();
		}
		return mSchema;
	}

	/**
	 * The GraphQL engine over the schema.
	 */
	public synchronized GraphQL getGraphQL() {
		if (mGraphQL == null) {
			// Calling getSchema here builds the schema first when needed; the lock is reentrant,
			// so this nested synchronized call does not block.
			mGraphQL = GraphQL.newGraphQL(getSchema()).build();
		}
		return mGraphQL;
	}

	/**
	 * A registry of new data loaders for one request: every builder's loaders and every graph,
	 * each under its key.
	 */
	public DataLoaderRegistry newDataLoaderRegistry() {
		// Does not take the instance lock; it reads only the builder list, so it does not wait on
		// a schema build.
		DataLoaderRegistry registry = new DataLoaderRegistry();
		for (IFlexGraphQLSchemaBuilder builder : mBuilders) {
			for (FlexGraphQLDataLoader<?, ?> loader : builder.getDataLoaders()) {
				// Each request gets new DataLoader instances from every loader and graph, so
				// batches of one request are not shared with another.
				registry.register(loader.getKey(), loader.newDataLoader());
			}
			for (BaseGraph<?, ?> graph : builder.getGraphs()) {
				registry.register(graph.getKey(), graph.newDataLoader());
			}
		}
		return registry;
	}

	/**
	 * Executes a request with new data loaders, flagged as GraphQL execution in FlexCoreContext
	 * while it runs.
	 *
	 * @param pQuery the document
	 * @param pOperationName the operation to run, may be null
	 * @param pVariables the variables, may be null
	 */
	public ExecutionResult execute(String pQuery, String pOperationName, Map<String, Object> pVariables) {
		final String METHOD_NAME = "execute";
		LOG.logFineEntering(METHOD_NAME, pOperationName);
		FlexCoreContext context = FlexCoreContext.singleton();
		// Keeping the earlier value lets a nested execute restore the outer request's flag instead
		// of clearing it.
		boolean previous = context.isGraphqlExecution();
		context.setGraphqlExecution(true);
		try {
			ExecutionInput input = ExecutionInput.newExecutionInput()
					.query(pQuery)
					.operationName(pOperationName)
					.variables(pVariables == null ? Map.of() : pVariables)
					.dataLoaderRegistry(newDataLoaderRegistry())
					.build();
			ExecutionResult result = getGraphQL().execute(input);
			LOG.logFineExiting(METHOD_NAME, result.getErrors());
			return result;
		} finally {
			context.setGraphqlExecution(previous);
		}
	}

	private GraphQLSchema buildSchema() {
		final String METHOD_NAME = "buildSchema";
		LOG.logInfoEntering(METHOD_NAME, mBuilders.size());
		// SchemaUtils is reset before any fields are built and read back with getTypes once every
		// builder has run.
		SchemaUtils.reset();
		GraphQLObjectType.Builder query = GraphQLObjectType.newObject().name("Query");
		GraphQLObjectType.Builder mutation = GraphQLObjectType.newObject().name("Mutation");
		GraphQLObjectType.Builder subscription = GraphQLObjectType.newObject().name("Subscription");
		GraphQLCodeRegistry.Builder codeRegistry = GraphQLCodeRegistry.newCodeRegistry();
		// Builders are handled in registration order; for each, its graphs' fields go in first,
		// then its buildJavaSchema additions.
		for (IFlexGraphQLSchemaBuilder builder : mBuilders) {
			for (BaseGraph<?, ?> graph : builder.getGraphs()) {
				addFields(query, "Query", graph.getQueries(), codeRegistry);
				addFields(mutation, "Mutation", graph.getMutations(), codeRegistry);
				addFields(subscription, "Subscription", graph.getSubscriptions(), codeRegistry);
			}
			builder.buildJavaSchema(query, mutation, subscription, codeRegistry);
		}
		GraphQLSchema.Builder schema = GraphQLSchema.newSchema()
				.query(query.build())
				.additionalTypes(SchemaUtils.getTypes());
		// Mutation and Subscription are attached only when some builder gave them a field, since
		// GraphQL allows no object type without fields; Query is always attached.
		GraphQLObjectType mutationType = mutation.build();
		if (!mutationType.getFieldDefinitions().isEmpty()) {
			schema.mutation(mutationType);
		}
		GraphQLObjectType subscriptionType = subscription.build();
		if (!subscriptionType.getFieldDefinitions().isEmpty()) {
			schema.subscription(subscriptionType);
		}
		// Fetchers gathered by SchemaUtils join the registry before it is built and attached.
		SchemaUtils.registerDataFetchers(codeRegistry);
		schema.codeRegistry(codeRegistry.build());
		// Each builder gets a last pass over the schema builder after the root types and code
		// registry are set.
		for (IFlexGraphQLSchemaBuilder builder : mBuilders) {
			builder.generateBaseSchema(schema);
		}
		GraphQLSchema result = schema.build();
		LOG.logInfoExiting(METHOD_NAME);
		return result;
	}

	private static void addFields(GraphQLObjectType.Builder pType, String pTypeName, List<? extends SchemaField> pFields,
			GraphQLCodeRegistry.Builder pCodeRegistry) {
		for (SchemaField field : pFields) {
			pType.field(GraphQLFieldDefinition.newFieldDefinition()
					.name(field.getName())
					.description(field.getDescription())
					.arguments(field.getArgs())
					.type(field.getOutput()));
			// The fetcher is keyed by the type name passed in, which must match the name the root
			// object was built with (Query, Mutation or Subscription), or the fetcher is not
			// attached to this field.
			pCodeRegistry.dataFetcher(FieldCoordinates.coordinates(pTypeName, field.getName()), field.getDataFetcher());
		}
	}
}
