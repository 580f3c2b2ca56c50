/*
 * Maps a request output row to its data object and back, giving each new row an id from the shared
 * CSS_EXECUTION_SEQ sequence. The request id is copied only into new rows, so an existing output
 * stays linked to its original request.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.generated.entities.RequestOutputGenDBRow;
import jaltenix.css.model.pojo.RequestOutputDataObject;

import java.sql.SQLException;

/**
 * Represents a row in the request output table.
 *
 */
public class RequestOutputDBRow extends RequestOutputGenDBRow {

    private static final long serialVersionUID = 8109482326597085709L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        setRequestOutputId(_nextSequenceNumber("CSS_EXECUTION_SEQ"));
    }

    @Override
    public RequestOutputDataObject toDataObject() {
        RequestOutputDataObject dobj = new RequestOutputDataObject();
        dobj.setRequestOutputId(getRequestOutputId());
        dobj.setCode(getCode());
        dobj.setOutputData(getOutputData());
        dobj.setRequestId(getRequestId());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        return dobj;
    }

    @Override
    public void fromDataObject(RequestOutputDataObject dobj) {
        // Code and output data are overwritten on every call, even with null values.
        setCode(dobj.getCode());
        setOutputData(dobj.getOutputData());
        if (isNew()) {
            setRequestId(dobj.getRequestId());
        }

    }

}
