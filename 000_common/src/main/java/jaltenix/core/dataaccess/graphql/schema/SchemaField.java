package jaltenix.core.dataaccess.graphql.schema;

import jaltenix.core.dataaccess.graphql.execution.ExecutionUtils;

import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLOutputType;

import java.util.List;

/**
 * A field of a root type (query, mutation or subscription): name, description, arguments, output
 * type and how it is resolved.
 */
public abstract class SchemaField {

	public abstract String getName();

	public abstract String getDescription();

	public abstract List<GraphQLArgument> getArgs();

	public abstract GraphQLOutputType getOutput();

	/**
	 * Resolves the field; used by the default getDataFetcher.
	 */
	public abstract Object runDataFetcher(DataFetchingEnvironment pDataFetchingEnvironment);

	/**
	 * The fetcher registered for this field. By default it runs runDataFetcher with the
	 * root-query flag of FlexCoreContext set.
	 */
	public DataFetcher<?> getDataFetcher() {
		// Wraps this::runDataFetcher in runRootField. An override of runDataFetcher keeps the
		// root-query flag, but an override of getDataFetcher drops it unless it calls runRootField
		// itself.
		return env -> ExecutionUtils.runRootField(this::runDataFetcher, env);
	}
}
