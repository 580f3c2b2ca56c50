/*
 * Gives each new module row its id from the shared configuration sequence when the row is created.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.generated.entities.ModuleGenDBRow;

import java.sql.SQLException;

/**
 * Represents a row in the MODULE table.
 */
public class ModuleDBRow extends ModuleGenDBRow {

    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // Drawn at creation, so the id is set before the row is inserted.
        setModuleId(_nextSequenceNumber("CONFIGURATION_SEQ"));
    }
}
