/*
 * Gives new request input rows an id from the execution sequence, exposes the code and input data
 * as a run input, and refuses every update and delete with CSSML-00202.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.generated.entities.RequestInputGenDBRow;

import java.sql.SQLException;

/**
 * Represents a row in the REQUEST_INPUT table.
 */
public class RequestInputDBRow extends RequestInputGenDBRow implements IExecutionProcessInput {

    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        setRequestInputId(_nextSequenceNumber("CSS_EXECUTION_SEQ"));
    }

    @Override
    public String getInputCode() {
        // The input code is the row's code column.
        return getCode();
    }

    @Override
    public String getInputValue() {
        // The input value is the stored input data.
        return getInputData();
    }

    /**
     * The inputs of a request are written once, with the request.
     */
    @Override
    public void _beforeUpdate(FlexTransaction pTxn) throws SQLException {
        super._beforeUpdate(pTxn);
        // Thrown after the base hook whatever has changed, so no input row can be updated.
        throw new FlexValidationException("CSSML-00202");
    }

    @Override
    public void _beforeDelete(FlexTransaction pTxn) throws SQLException {
        super._beforeDelete(pTxn);
        // Deletes fail with the same code, so an input row stays once it is inserted.
        throw new FlexValidationException("CSSML-00202");
    }
}
