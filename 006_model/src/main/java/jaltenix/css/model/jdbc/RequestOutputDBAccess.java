/*
 * Gives the generic CRUD base class what it needs to work on request output rows: the table
 * definition, the way to read an id from a data object, and the row attribute that holds the
 * primary key. The transaction passed to the constructor goes straight to the base class.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.RequestOutputDBRow;
import jaltenix.css.model.pojo.RequestOutputDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;

public class RequestOutputDBAccess extends FlexCrudDBAccess<RequestOutputDataObject, RequestOutputDBRow, Long> {
    private static final FlexLogger LOG = FlexLogger.getLogger(RequestOutputDBAccess.class.getName());

    public RequestOutputDBAccess(FlexTransaction pFlexTransaction) {
        super(pFlexTransaction);
    }

    protected FlexDBTable<RequestOutputDBRow> getTableDef() {
        return RequestOutputDBRow.getTableDef();
    }

    @Override
    protected Long getId(RequestOutputDataObject pDataObject) {
        return pDataObject.getRequestOutputId();
    }

    /**
     * Index of the key column in the row; it must agree with the value that getId returns.
     */
    protected int getPrimaryKeyAttributeIndex() {
        return RequestOutputDBRow.REQUESTOUTPUTID_INDEX;
    }
}
