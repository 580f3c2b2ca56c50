/*
 * Assigns the key of each new password history row at creation, as for the rows applyNewPassword
 * inserts.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxUserPasswordHistoryGenDBRow;

import java.sql.SQLException;

/**
 * Row of FF.FLX_USER_PASSWORD_HISTORY.
 */
public class FlxUserPasswordHistoryDBRow extends FlxUserPasswordHistoryGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // Drawn from _nextId after base setup, before the user id and hash are set.
        this.setPasswordHistoryId(_nextId());
    }
}
