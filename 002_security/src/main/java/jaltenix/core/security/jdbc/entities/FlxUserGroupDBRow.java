/*
 * Assigns the key of each new user group row when it is created.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxUserGroupGenDBRow;

import java.sql.SQLException;

/**
 * Row of FF.FLX_USER_GROUP.
 */
public class FlxUserGroupDBRow extends FlxUserGroupGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // The id comes from _nextId, called after the base initialisation so the base cannot
        // replace it.
        this.setUserGroupId(_nextId());
    }
}
