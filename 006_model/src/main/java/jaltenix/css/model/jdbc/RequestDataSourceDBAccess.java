/*
 * Binds the generic CRUD base to the request data source table, keyed by its own id, and adds one
 * read that lists a request's data sources ordered by sort number and mapped to data objects.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for the data sources of requests.
 */
public class RequestDataSourceDBAccess extends FlexCrudDBAccess<RequestDataSourceDataObject, RequestDataSourceDBRow, Long> {

    public RequestDataSourceDBAccess(FlexTransaction pTransaction) {
        super(pTransaction);
    }

    @Override
    protected FlexDBTable<RequestDataSourceDBRow> getTableDef() {
        return RequestDataSourceDBRow.getTableDef();
    }

    @Override
    protected Long getId(RequestDataSourceDataObject pDataObject) {
        // The key the base class uses to find the stored row for a data object.
        return pDataObject.getRequestDataSourceId();
    }

    /**
     * The data sources of the request in their sort order.
     */
    public List<RequestDataSourceDataObject> getRequestDataSourcesByRequestId(Long pRequestId) throws SQLException {
        FlexDBQueryCriteria criteria = getTableDef().createQueryCriteria();
        // A request with no data sources matches no rows.
        criteria.andEqual(RequestDataSourceDBRow.REQUESTID_INDEX, pRequestId);
        FlexDBOrderByCriteria order = getTableDef().createOrderByCriteria();
        // Ascending sort number puts the lowest number first; rows with equal numbers come back in
        // whatever order the database gives.
        order.ascending(RequestDataSourceDBRow.SORTNUMBER_INDEX);
        return mapToDataObjects(getTableDef().selectAll(getTransaction(), criteria, order));
    }
}
