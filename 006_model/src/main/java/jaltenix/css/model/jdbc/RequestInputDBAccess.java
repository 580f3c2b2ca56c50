/*
 * Provides create, read, update and delete access to request input rows keyed by request input id,
 * using the base FlexCrudDBAccess operations with this table's definition, plus a lookup that
 * returns every input belonging to one request as data objects.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.pojo.RequestInputDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Report Request Input Access Object
 */
public class RequestInputDBAccess extends FlexCrudDBAccess<RequestInputDataObject, RequestInputDBRow, Long> {

    private static final FlexLogger LOG = FlexLogger.getLogger(RequestInputDBAccess.class.getName());

    public RequestInputDBAccess(FlexTransaction pFlexTransaction) {
        super(pFlexTransaction);
    }

    protected FlexDBTable<RequestInputDBRow> getTableDef() {
        return RequestInputDBRow.getTableDef();
    }

    @Override
    protected Long getId(RequestInputDataObject pDataObject) {
        return pDataObject.getRequestInputId();
    }

    protected int getPrimaryKeyAttributeIndex() {
        return RequestInputDBRow.REQUESTINPUTID_INDEX;
    }

    /**
     * Returns a new list that is never null: empty when no row matches, otherwise one data object
     * per row. No ordering criteria are set, so the order is whatever selectAll returns.
     */
    public List<RequestInputDataObject> getRequestInputsByRequestId(Long pRequestId) throws SQLException {
        final String methodName = "getRequestInputsByRequestId";
        LOG.logFinerEntering(methodName, pRequestId);

        FlexDBQueryCriteria criteria = RequestInputDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(RequestInputDBRow.REQUESTID_INDEX, pRequestId);

        List<RequestInputDataObject> requestInputs = new ArrayList<>();

        List<RequestInputDBRow> inputRows = RequestInputDBRow.getTableDef().selectAll(getTransaction(), criteria);
        // The guard also covers a null result from selectAll, which leaves the list empty.
        if (FlexCommonUtils.isNotEmpty(inputRows)) {
            inputRows.forEach(row -> requestInputs.add(row.toDataObject()));
        }

        LOG.logFinerExiting(methodName, requestInputs);
        return requestInputs;
    }
}
