package jaltenix.core.security.graphql.graph.jdbc.loginattempts;

import jaltenix.core.dataaccess.graphql.graph.jdbc.BaseJDBCGraph;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.api.UserLoginAttemptsAPI;
import jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;

import graphql.schema.DataFetchingEnvironment;

import java.util.Collections;
import java.util.List;

import org.reactivestreams.Publisher;

/**
 * Defines the LoginAttemptsGraph.
 *
 */
public class LoginAttemptsGraph extends BaseJDBCGraph<FlxUserLoginAttemptsDataObject, String> {

    /**
     * Shared instance that the schema builder registers; the public constructor still allows
     * separate instances.
     */
    private static final LoginAttemptsGraph singleton = new LoginAttemptsGraph();

    /**
     * Public constructor
     */
    public LoginAttemptsGraph(){
        //no-op
    }

    /**
     * Return instance of singleton
     *
     * @return The singleton
     */
    public static LoginAttemptsGraph singleton(){

        return singleton;
    }

    @Override
    protected List<JdbcQueries> generateQueries(){

        // Only the ALL query is generated, so records are read through paged listing or export,
        // not looked up by key.
        return List.of(JdbcQueries.ALL);
    }

    /**
     * Get the java class for the type T that this graph represents.
     *
     * @return The POJO class
     */
    @Override
    public Class<FlxUserLoginAttemptsDataObject> getPojoClass() {

        return FlxUserLoginAttemptsDataObject.class;
    }

    /**
     * Returns the graph key.
     *
     * @return The key
     */
    @Override
    public String getGraphKey() {

        // Key under which this graph's type and operations are named in the schema.
        return "loginAttempt";
    }

    @Override
    public String getPrimaryKey(FlxUserLoginAttemptsDataObject pItem) {

        // Login attempts expose no primary key, so anything that relies on the key cannot identify
        // a single row.
        return null;
    }

    @Override
    protected List<FlxUserLoginAttemptsDataObject> getIN(List<String> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {

        // Batch lookup by key always returns an empty list, which makes this graph unusable as the
        // target of a nested join.
        return Collections.emptyList();
    }

    /**
     * Get the jdbc definition for the pojo that this Graph represents
     *
     * @return The Def
     */
    @Override
    public FlexJDBCDef getJDBCDef() {

        return FlxUserLoginAttemptsTableDef.singleton();
    }

    /**
     * Allow export subscription for this graph
     *
     * return The allow export flag
     */
    @Override
    protected Boolean generateExportSubscription() {

        // Turns on the export subscription, which streams rows instead of returning a single page.
        return true;
    }

    /**
     * Generate the stream to use with the graphQL response for the provided query
     *
     * @param pQueryCriteria
     * @param pOrderByCriteria
     * @param pDataFetchingEnvironment
     *
     * @return The stream of objects returned from the database whether paged or not.
     */
    @Override
    protected Publisher<FlxUserLoginAttemptsDataObject> getExportStreamFromCriteria(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria, DataFetchingEnvironment pDataFetchingEnvironment) {

        // Export uses the query and order criteria but no page input, so every matching row is
        // streamed.
        return new UserLoginAttemptsAPI().streamLoginAttemptsReport(pQueryCriteria,pOrderByCriteria);
    }

    @Override
    protected PaginatedResponse<FlxUserLoginAttemptsDataObject> get(FlexPageInput pPageData,
                                                                 FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy, DataFetchingEnvironment pDataFetchingEnvironment) {
        // Paged reads go through the API with the page input, then the result is wrapped in the
        // response type the framework returns.
        return new PaginatedResponse<>(new UserLoginAttemptsAPI().getLoginAttemptsByQueryAndOrderCriteria(pQuery, pOrderBy, pPageData));
    }
}
