package jaltenix.core.dataaccess.graphql;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.core.dataaccess.graphql.graph.BaseGraph;

import graphql.schema.GraphQLCodeRegistry;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLSchema;

import java.util.List;

/**
 * A part of the application's GraphQL schema, registered with FlexGraphQLSchema.
 */
public interface IFlexGraphQLSchemaBuilder {

	/**
	 * The graphs whose queries, mutations and subscriptions join the schema; each graph is also a
	 * data loader under its graph key.
	 */
	List<BaseGraph<?, ?>> getGraphs();

	/**
	 * The data loaders, new instances on each call; registered for each request under their key.
	 */
	List<FlexGraphQLDataLoader<?, ?>> getDataLoaders();

	/**
	 * Adds hand-written or reflection-generated fields to the root types.
	 */
	void buildJavaSchema(GraphQLObjectType.Builder pQueryBuilder, GraphQLObjectType.Builder pMutationBuilder,
			GraphQLObjectType.Builder pSubscriptionBuilder, GraphQLCodeRegistry.Builder pCodeRegistryBuilder);

	/**
	 * Last changes to the schema before it is built.
	 */
	void generateBaseSchema(GraphQLSchema.Builder pSchemaBuilder);
}
