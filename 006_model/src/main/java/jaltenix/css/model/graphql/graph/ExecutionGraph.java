/*
 * Read-only GraphQL queries about executions: a paged query over the execution logs table
 * definition, the executions for a request id, and the output file metadata for an execution. Each
 * query creates a new API object per call and delegates to it.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLPagedQuery;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.css.model.api.ExecutionAPI;
import jaltenix.css.model.api.ExecutionLogsAPI;
import jaltenix.css.model.api.ExecutionOutputFilesAPI;
import jaltenix.css.model.integration.artifactrepository.ArtifactMetadata;
import jaltenix.css.model.jdbc.generated.entities.ExecutionLogsTableDef;
import jaltenix.css.model.pojo.ExecutionDataObject;
import jaltenix.css.model.pojo.ExecutionLogsDataObject;

import java.util.ArrayList;
import java.util.List;

public class ExecutionGraph {

  @GQLPagedQuery(
      name = "executionLogs",
      description = "Get the plugin execution logs for a given execution.",
      jdbcDef = ExecutionLogsTableDef.class)
  public static PaginatedResponse<ExecutionLogsDataObject> getExecutionLogs(
      FlexDBQueryCriteria pQuery,
      FlexDBOrderByCriteria pOrderBy,
      FlexPageInput pPageData) {
    // Passes the query criteria, ordering and page input on unchanged, and returns the API's
    // paginated response as is.
    return new ExecutionLogsAPI()
        .getDataObjectsByQueryAndOrderCriteria(pQuery, pOrderBy, pPageData);
  }

  @GQLQuery(
      name = "requestExecutions",
      description = "Get the executions for a given request id")
  public static List<ExecutionDataObject> getRequestExecutions(
      Long requestId) {
    return new ExecutionAPI().getRequestExecutions(requestId);
  }

  @GQLQuery(
      name = "executionOutputFiles",
      description = "Get the execution output file metadata for a given execution")
  public static List<ArtifactMetadata> getExecutionOutputFiles(
      Long executionId) {
    // Copying into a new ArrayList turns whatever collection the API returns into a mutable List
    // for the declared return type.
    return new ArrayList<>(new ExecutionOutputFilesAPI().getExecutionOutputFiles(executionId));
  }

}
