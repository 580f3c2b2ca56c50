/*
 * Row mapping a realm group to an application group. After the parent's initialisation, the create
 * hook gives it a fresh id from _nextId.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxRealmGroupMapGenDBRow;

import java.sql.SQLException;

/**
 * Row of FF.FLX_REALM_GROUP_MAP.
 */
public class FlxRealmGroupMapDBRow extends FlxRealmGroupMapGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setRealmGroupMapId(_nextId());
    }
}
