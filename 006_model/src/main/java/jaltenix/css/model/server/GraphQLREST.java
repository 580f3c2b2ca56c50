package jaltenix.css.model.server;

import jaltenix.core.dataaccess.graphql.FlexGraphQLSchema;
import jaltenix.core.ws.rest.FlexRESTAPI;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The GraphQL endpoint (route /rest/v2/graphql, behind the REST authentication): a JSON body with
 * query, operationName and variables, answered with the result's data and errors.
 */
@Path("v2")
public class GraphQLREST extends FlexRESTAPI {

    @POST
    @Path("graphql")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @SuppressWarnings("unchecked")
    public Response execute(Map<String, Object> pBody) {
        // Missing keys reach execute as null. variables must be a JSON object, and the answer
        // carries the spec's data and errors.
        return setupAndInvokeWithErrorHandling(() -> Response.ok(FlexGraphQLSchema.singleton()
                .execute((String) pBody.get("query"), (String) pBody.get("operationName"), (Map<String, Object>) pBody.get("variables"))
                .toSpecification()).build(), "execute");
    }
}
