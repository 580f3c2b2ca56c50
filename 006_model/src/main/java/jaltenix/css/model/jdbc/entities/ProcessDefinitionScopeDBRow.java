/*
 * Gives new scope rows an id from the execution sequence and exposes the row's code and scope data
 * as a run input, so a scope can be handled alongside request inputs.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.generated.entities.ProcessDefinitionScopeGenDBRow;

import java.sql.SQLException;

/**
 * Represents a row in the PROCESS_DEFINITION_SCOPE table.
 */
public class ProcessDefinitionScopeDBRow extends ProcessDefinitionScopeGenDBRow implements IExecutionProcessInput {

    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        setProcessDefinitionScopeId(_nextSequenceNumber("CSS_EXECUTION_SEQ"));
    }

    @Override
    public String getInputCode() {
        // The input code is the row's code column.
        return getCode();
    }

    @Override
    public String getInputValue() {
        // The input value is the stored scope data.
        return getScopeData();
    }
}
