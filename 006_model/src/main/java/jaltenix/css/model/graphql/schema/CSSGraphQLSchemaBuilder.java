/*
 * Contributes the CSS part of the GraphQL schema: a fixed list of data loaders and the query and
 * mutation fields of the CSS graph classes. The graph classes are handed to the reflection schema
 * builder, which fills the query and mutation builders and the code registry. The debug graph
 * joins the list only when a licence is loaded and it allows debug, so the licence must be loaded
 * before the schema is built for the debug fields to appear. No graph objects and no base schema
 * additions come from here.
 */
package jaltenix.css.model.graphql.schema;

import jaltenix.core.dataaccess.graphql.IFlexGraphQLSchemaBuilder;
import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.core.dataaccess.graphql.graph.BaseGraph;
import jaltenix.core.dataaccess.graphql.reflectionschema.ReflectionSchema;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.graphql.debug.DebugGraph;
import jaltenix.css.model.graphql.graph.ExecutionGraph;
import jaltenix.css.model.graphql.graph.MetadataGraph;
import jaltenix.css.model.graphql.graph.PlanGraph;
import jaltenix.css.model.graphql.graph.PlanMigrationGraph;
import jaltenix.css.model.graphql.graph.RequestGraph;
import jaltenix.css.model.graphql.graph.SystemSettingsGraph;
import jaltenix.css.model.graphql.graph.dataloaders.EnvironmentDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.ObjectPermissionDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.PlanDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.PlanMigrationDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.PlanMigrationStepsDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.PlanMigrationsDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.PlanStepDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.PlanStepsDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.PlanZipMetadataDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.ProcessDefinitionDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.RequestDataSourcesDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.RequestEntitiesDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.RequestExecutionsDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.RequestMigrationStepsDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.RequestOutputsDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.RequestRunOptionsDataLoader;
import jaltenix.css.model.graphql.graph.dataloaders.RequestStepsDataLoader;
import jaltenix.ff.common.core.logging.FlexLogger;

import graphql.schema.GraphQLCodeRegistry;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * The CSS part of the GraphQL schema: the queries and mutations of the CSS graphs and the data
 * loaders their types use. The debug queries are part of it only when the licence allows debug.
 */
public class CSSGraphQLSchemaBuilder implements IFlexGraphQLSchemaBuilder {

    private static final String CLZ_NAM = CSSGraphQLSchemaBuilder.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * The graphs are classes of static query and mutation methods, added through the reflection
     * schema.
     */
    @Override
    public List<BaseGraph<?, ?>> getGraphs() {
        // An empty list is returned because the graphs are added as classes in buildJavaSchema
        // instead.
        return new ArrayList<>();
    }

    @Override
    public List<FlexGraphQLDataLoader<?, ?>> getDataLoaders() {
        // A fresh loader instance of each kind on every call. Each loader exposes its own key
        // through getKey; a loader missing from this list cannot be reached under its key.
        List<FlexGraphQLDataLoader<?, ?>> list = new ArrayList<>();
        list.add(new PlanDataLoader());
        list.add(new PlanMigrationDataLoader());
        list.add(new PlanMigrationStepsDataLoader());
        list.add(new PlanMigrationsDataLoader());
        list.add(new PlanStepDataLoader());
        list.add(new PlanStepsDataLoader());
        list.add(new PlanZipMetadataDataLoader());
        list.add(new RequestMigrationStepsDataLoader());
        list.add(new RequestOutputsDataLoader());
        list.add(new RequestStepsDataLoader());
        list.add(new RequestEntitiesDataLoader());
        list.add(new RequestRunOptionsDataLoader());
        list.add(new RequestDataSourcesDataLoader());
        list.add(new ProcessDefinitionDataLoader());
        list.add(new RequestExecutionsDataLoader());
        list.add(new EnvironmentDataLoader());
        list.add(new ObjectPermissionDataLoader());
        return list;
    }

    @Override
    public void buildJavaSchema(GraphQLObjectType.Builder pQueryBuilder, GraphQLObjectType.Builder pMutationBuilder,
            GraphQLObjectType.Builder pSubscriptionBuilder, GraphQLCodeRegistry.Builder pCodeRegistryBuilder) {
        final String methodName = "buildJavaSchema";
        // List.of gives an unmodifiable list, so it is copied into an ArrayList to let the debug
        // graph be added.
        List<Class<?>> graphs = new ArrayList<>(List.of(PlanGraph.class, PlanMigrationGraph.class, RequestGraph.class, ExecutionGraph.class,
                MetadataGraph.class, SystemSettingsGraph.class));
        // The licence is checked for null first, so isDebugAllowed is asked only once a licence
        // has been loaded; with no licence the debug graph is left out.
        if (LicenseCache.singleton().getLicense() != null && LicenseCache.singleton().isDebugAllowed()) {
            graphs.add(DebugGraph.class);
        }
        // Logs the final graph list, which shows whether the debug graph was included.
        LOG.logInfo(methodName, "CSS graphs {0}", graphs);
        // The subscription builder is not passed on, so no subscription fields come from the CSS
        // graphs.
        ReflectionSchema.buildJavaSchema(graphs, pQueryBuilder, pMutationBuilder, pCodeRegistryBuilder);
    }

    /**
     * Nothing is added to the base schema.
     */
    @Override
    public void generateBaseSchema(GraphQLSchema.Builder pSchemaBuilder) {
    }
}
