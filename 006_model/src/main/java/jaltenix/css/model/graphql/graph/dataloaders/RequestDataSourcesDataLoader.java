/*
 * Loads the data sources of many requests with one query and groups them by request id. The parent
 * class turns the rows into one list per request.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.jdbc.FlexCrudAPI;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.css.model.api.RequestDataSourceAPI;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;

import java.util.List;

/**
 * Loads the data sources of several requests at once.
 */
public class RequestDataSourcesDataLoader extends OneToManyDataLoader<RequestDataSourceDataObject, Long> {

    public static final String LOADER_KEY = "requestDataSources";

    @Override
    protected FlexCrudAPI<RequestDataSourceDataObject, ?, ?, ?> getAPI() {
        return new RequestDataSourceAPI();
    }

    @Override
    protected FlexDBQueryCriteria getQueryCriteria(List<Long> pKeys) {
        // A single IN condition over every requested request id, so the batch costs one query
        // whatever its size.
        return RequestDataSourceDBRow.getTableDef().createQueryCriteria().andIN(RequestDataSourceDBRow.REQUESTID_INDEX, pKeys);
    }

    @Override
    protected Long getItemKey(RequestDataSourceDataObject pItem) {
        // Rows with the same request id go into the same list; for example, rows for requests 7, 7
        // and 9 give two lists.
        return pItem.getRequestId();
    }

    @Override
    public String getKey() {
        return LOADER_KEY;
    }
}
