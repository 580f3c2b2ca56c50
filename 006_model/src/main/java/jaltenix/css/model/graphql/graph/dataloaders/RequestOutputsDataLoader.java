/*
 * One-to-many loader that gathers all outputs of each requested request id. The criteria select
 * outputs whose REQUESTID is IN the batch of keys, and getItemKey groups each output by
 * getRequestId. For example, keys [12, 15] query REQUESTID IN (12, 15), and outputs of request 15
 * go under key 15.
 */
package jaltenix.css.model.graphql.graph.dataloaders;

import jaltenix.core.dataaccess.jdbc.FlexCrudAPI;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.css.model.api.RequestOutputAPI;
import jaltenix.css.model.jdbc.entities.RequestOutputDBRow;
import jaltenix.css.model.pojo.RequestOutputDataObject;

import java.util.List;

public class RequestOutputsDataLoader
        extends OneToManyDataLoader<RequestOutputDataObject, Long> {

    public static final String LOADER_KEY = "requestOutputs";

    @Override
    protected FlexCrudAPI<RequestOutputDataObject, ?, ?, ?> getAPI() {
        return new RequestOutputAPI();
    }

    @Override
    protected FlexDBQueryCriteria getQueryCriteria(final List<Long> pKeys) {
        return RequestOutputDBRow.getTableDef()
                .createQueryCriteria()
                .andIN(RequestOutputDBRow.REQUESTID_INDEX, pKeys);
    }

    @Override
    protected Long getItemKey(final RequestOutputDataObject pObject) {
        // This must read the same request id that the REQUESTID criteria filter on, or outputs
        // would be grouped under the wrong request.
        return pObject.getRequestId();
    }

    @Override
    public String getKey() {
        return LOADER_KEY;
    }
}
