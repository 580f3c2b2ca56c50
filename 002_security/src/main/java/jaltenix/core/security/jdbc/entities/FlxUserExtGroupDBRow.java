/*
 * Assigns the key of each new user external group row at creation.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxUserExtGroupGenDBRow;

import java.sql.SQLException;

/**
 * Row of FF.FLX_USER_EXT_GROUP.
 */
public class FlxUserExtGroupDBRow extends FlxUserExtGroupGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // Taken from _nextId after the base setup, so each created row has its id before it is
        // inserted.
        this.setUserExtGroupId(_nextId());
    }
}
