/*
 * Assigns the key of each new password reset token row at creation.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxUserPasswordResetTokenGenDBRow;

import jaltenix.core.security.FlexCoreSecurityServicesConstants;

import java.sql.SQLException;

/**
 * Row of FF.FLX_USER_PASSWORD_RESET_TOKEN.
 */
public class FlxUserPasswordResetTokenDBRow extends FlxUserPasswordResetTokenGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // Unlike the other rows here, the id comes from the sequence named by
        // PW_RESET_TOKEN_SEQ_NAME, not from the configuration sequence that _nextId uses.
        this.setResetTokenId(_nextSequenceNumber(FlexCoreSecurityServicesConstants.PW_RESET_TOKEN_SEQ_NAME));
    }
}
