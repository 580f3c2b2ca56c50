/*
 * Assigns the key of each new user favorite row at creation.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.UserFavoriteGenDBRow;

import java.sql.SQLException;

/**
 * Row of FF.FLX_USER_FAVORITE.
 */
public class UserFavoriteDBRow extends UserFavoriteGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // The id comes from _nextId once the base class has run its own setup for the row.
        this.setUserFavoriteId(_nextId());
    }
}
