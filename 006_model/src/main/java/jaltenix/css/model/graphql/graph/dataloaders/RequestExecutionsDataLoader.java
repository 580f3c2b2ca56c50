/*
 * Loads the executions of many requests with one query and groups them by request id. The parent
 * class turns the rows into one list per request.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.jdbc.FlexCrudAPI;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.css.model.api.ExecutionAPI;
import jaltenix.css.model.jdbc.entities.ExecutionDBRow;
import jaltenix.css.model.pojo.ExecutionDataObject;

import java.util.List;

/**
 * Loads the executions of several requests at once.
 */
public class RequestExecutionsDataLoader extends OneToManyDataLoader<ExecutionDataObject, Long> {

    public static final String LOADER_KEY = "requestExecutions";

    @Override
    protected FlexCrudAPI<ExecutionDataObject, ?, ?, ?> getAPI() {
        return new ExecutionAPI();
    }

    @Override
    protected FlexDBQueryCriteria getQueryCriteria(List<Long> pKeys) {
        // A single IN condition over every requested request id, so the batch costs one query.
        return ExecutionDBRow.getTableDef().createQueryCriteria().andIN(ExecutionDBRow.REQUESTID_INDEX, pKeys);
    }

    @Override
    protected Long getItemKey(ExecutionDataObject pItem) {
        // Executions that share a request id end up in the same list.
        return pItem.getRequestId();
    }

    @Override
    public String getKey() {
        return LOADER_KEY;
    }
}
