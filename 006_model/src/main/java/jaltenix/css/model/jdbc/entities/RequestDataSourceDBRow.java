/*
 * Gives new data source rows an id from the execution sequence and refuses every update and delete
 * with CSSML-00203, so a row can only be inserted.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.generated.entities.RequestDataSourceGenDBRow;

import java.sql.SQLException;

/**
 * Represents a row in the REQUEST_DATA_SOURCE table.
 */
public class RequestDataSourceDBRow extends RequestDataSourceGenDBRow {

    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        setRequestDataSourceId(_nextSequenceNumber("CSS_EXECUTION_SEQ"));
    }

    /**
     * The inputs of a request are written once, with the request.
     */
    @Override
    public void _beforeUpdate(FlexTransaction pTxn) throws SQLException {
        super._beforeUpdate(pTxn);
        // Thrown after the base hook whatever has changed, so no update of this row can succeed.
        throw new FlexValidationException("CSSML-00203");
    }

    @Override
    public void _beforeDelete(FlexTransaction pTxn) throws SQLException {
        super._beforeDelete(pTxn);
        // Deleting a data source through this row therefore always fails, with the same code as an
        // update.
        throw new FlexValidationException("CSSML-00203");
    }
}
