/*
 * Gives each new request security row its id from the execution sequence when the row is created.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.generated.entities.RequestSecurityGenDBRow;

import java.sql.SQLException;

/**
 * Represents a row in the REQUEST_SECURITY table.
 */
public class RequestSecurityDBRow extends RequestSecurityGenDBRow {

    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // Drawn at creation, so the id is known before the row is inserted.
        setRequestSecurityId(_nextSequenceNumber("CSS_EXECUTION_SEQ"));
    }
}
