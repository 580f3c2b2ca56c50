/*
 * Gives every new two-factor device row its key when the row is created.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxTwoFactorAuthDeviceGenDBRow;

import java.sql.SQLException;

/**
 * Row of FF.FLX_TWO_FACTOR_AUTH_DEVICE.
 */
public class FlxTwoFactorAuthDeviceDBRow extends FlxTwoFactorAuthDeviceGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // Set only once the base initialisation has finished, so the id taken from _nextId is the
        // one the row keeps.
        this.setDeviceId(_nextId());
    }
}
