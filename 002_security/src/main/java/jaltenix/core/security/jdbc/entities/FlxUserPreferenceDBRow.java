/*
 * Assigns the key of each new user preference row when the row is created.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxUserPreferenceGenDBRow;

import java.sql.SQLException;

/**
 * Row of FF.FLX_USER_PREFERENCE.
 */
public class FlxUserPreferenceDBRow extends FlxUserPreferenceGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // The id from _nextId is set after the base initialisation, so the base cannot replace it.
        this.setUserPreferenceId(_nextId());
    }
}
