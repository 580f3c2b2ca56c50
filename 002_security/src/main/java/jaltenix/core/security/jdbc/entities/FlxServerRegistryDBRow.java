/*
 * Gives every new server registry row its key at creation time.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxServerRegistryGenDBRow;

import java.sql.SQLException;

/**
 * Row of FF.FLX_SERVER_REGISTRY.
 */
public class FlxServerRegistryDBRow extends FlxServerRegistryGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // Runs after the base initialisation, so nothing the base sets can replace the id drawn
        // from _nextId.
        this.setServerRegistryId(_nextId());
    }
}
