/*
 * Gives new run settings an id from the configuration sequence and stops an update from moving the
 * settings to another owner.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.generated.entities.RunSettingsGenDBRow;

import java.sql.SQLException;

/**
 * Represents a row in the RUN_SETTINGS table.
 */
public class RunSettingsDBRow extends RunSettingsGenDBRow {

    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        setRunSettingsId(_nextSequenceNumber("CONFIGURATION_SEQ"));
    }

    @Override
    public void _beforeUpdate(FlexTransaction pTxn) throws SQLException {
        super._beforeUpdate(pTxn);
        // Other columns may change; only a changed owner id is refused, so the settings stay with
        // the user who saved them.
        if (isAttributeUpdated(OWNERID_INDEX)) {
            throw new FlexValidationException("CSSML-00152");
        }
    }
}
