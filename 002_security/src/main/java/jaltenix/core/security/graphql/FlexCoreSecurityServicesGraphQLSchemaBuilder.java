/*
 * Supplies the core security module's GraphQL graphs and data loaders to the schema-building
 * framework through IFlexGraphQLSchemaBuilder. getGraphs gathers the graph objects from each
 * graph's static singleton() accessor, and getDataLoaders builds new loader objects on every call.
 * Each of the two methods logs its entry and its exit, with the finished list as the exit value,
 * around the work it does.
 */
package jaltenix.core.security.graphql;

import jaltenix.core.dataaccess.graphql.IFlexGraphQLSchemaBuilder;
import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.core.dataaccess.graphql.graph.BaseGraph;
import jaltenix.core.security.graphql.dataloader.GroupNameDataLoader;
import jaltenix.core.security.graphql.dataloader.PermissionDataLoader;
import jaltenix.core.security.graphql.dataloader.UserAttributeDefDataLoader;
import jaltenix.core.security.graphql.dataloader.UserEmailDataLoader;
import jaltenix.core.security.graphql.dataloader.UserNameDataLoader;
import jaltenix.core.security.graphql.graph.jdbc.authentication.AuthDeviceGraph;
import jaltenix.core.security.graphql.graph.jdbc.authentication.TwoFactorAuthGraph;
import jaltenix.core.security.graphql.graph.jdbc.group.GroupGraph;
import jaltenix.core.security.graphql.graph.jdbc.group.GroupMembersGraph;
import jaltenix.core.security.graphql.graph.jdbc.loginattempts.LoginAttemptsGraph;
import jaltenix.core.security.graphql.graph.jdbc.realms.RealmsGraph;
import jaltenix.core.security.graphql.graph.jdbc.user.UserGraph;
import jaltenix.core.security.graphql.graph.jdbc.user.UserTokenGraph;
import jaltenix.core.security.graphql.graph.jdbc.userpreference.UserPreferenceGraph;
import jaltenix.ff.common.core.logging.FlexLogger;

import graphql.schema.GraphQLCodeRegistry;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * GraphQL Schema Builder for Core Security Services
 */
public class FlexCoreSecurityServicesGraphQLSchemaBuilder implements IFlexGraphQLSchemaBuilder {

	/**
	 * The fully qualified class name is used as the logger name, so every log line from this
	 * builder is tagged with it.
	 */
	private final static String CLZ_NAM = FlexCoreSecurityServicesGraphQLSchemaBuilder.class.getName();
	private final static FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	@Override
	public List<BaseGraph<?, ?>> getGraphs() {
		// The same METHOD_NAME goes to both the entering and the exiting log calls, so the two log
		// lines can be paired.
		final String METHOD_NAME = "getGraphs";
		LOG.logInfoEntering(METHOD_NAME);
		// A new ArrayList is built on every call, so a caller that changes the returned list does
		// not change what later calls return, although the graph objects inside it are shared.
		List<BaseGraph<?, ?>> list = new ArrayList<>();
		list.add(GroupGraph.singleton());
		list.add(UserGraph.singleton());
		list.add(UserPreferenceGraph.singleton());
		list.add(AuthDeviceGraph.singleton());
		list.add(UserTokenGraph.singleton());
		list.add(GroupMembersGraph.singleton());
		list.add(RealmsGraph.singleton());
		list.add(TwoFactorAuthGraph.singleton());
		list.add(LoginAttemptsGraph.singleton());
		// The exit log records the whole list, which shows which graphs this module registered.
		LOG.logInfoExiting(METHOD_NAME, list);
		return list;
	}

	@Override
	public List<FlexGraphQLDataLoader<?, ?>> getDataLoaders() {
		final String METHOD_NAME = "getDataLoaders";
		LOG.logInfoEntering(METHOD_NAME);
		// Unlike the graphs, each loader is constructed here, so two calls return different loader
		// objects.
		List<FlexGraphQLDataLoader<?, ?>> list = new ArrayList<>();
		list.add(new UserNameDataLoader());
		list.add(new UserAttributeDefDataLoader());
		list.add(new UserEmailDataLoader());
		list.add(new GroupNameDataLoader());
		list.add(new PermissionDataLoader());
		LOG.logInfoExiting(METHOD_NAME, list);
		return list;
	}

	@Override
	public void buildJavaSchema(GraphQLObjectType.Builder pQueryBuilder,
								GraphQLObjectType.Builder pMutationBuilder,
								GraphQLObjectType.Builder pSubscriptionBuilder,
								GraphQLCodeRegistry.Builder pCodeRegistryBuilder) {

	}

	@Override
	public void generateBaseSchema(GraphQLSchema.Builder pSchemaBuilder) {


	}

}
