/*
 * Row linking a group to a permission. After the parent's initialisation, the create hook gives it
 * a fresh id from _nextId.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxGroupPermissionGenDBRow;

import java.sql.SQLException;

/**
 * Row of FF.FLX_GROUP_PERMISSION.
 */
public class FlxGroupPermissionDBRow extends FlxGroupPermissionGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // The id is set at creation, before insert, so it can be used in the same transaction.
        this.setGroupPermissionId(_nextId());
    }
}
