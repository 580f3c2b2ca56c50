/*
 * Gives each new plugin version row its id from the shared configuration sequence when the row is
 * created.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.generated.entities.PluginVersionGenDBRow;

import java.sql.SQLException;

/**
 * Represents a row in the PLUGIN_VERSION table.
 */
public class PluginVersionDBRow extends PluginVersionGenDBRow {

    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // Drawn at creation, so callers can read the id before insert.
        setPluginVersionId(_nextSequenceNumber("CONFIGURATION_SEQ"));
    }
}
