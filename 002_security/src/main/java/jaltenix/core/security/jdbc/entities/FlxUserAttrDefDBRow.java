/*
 * Assigns each new user attribute definition row its key at creation.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxUserAttrDefGenDBRow;

import java.sql.SQLException;

/**
 * Row of FF.FLX_USER_ATTR_DEF.
 */
public class FlxUserAttrDefDBRow extends FlxUserAttrDefGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // The id comes from _nextId after the base class has run its own setup for the new row.
        this.setUserAttrDefId(_nextId());
    }
}
