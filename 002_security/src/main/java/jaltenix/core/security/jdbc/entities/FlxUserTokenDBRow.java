/*
 * Maps a user token row from its data object and sets up new token rows with an id from _nextId
 * and the active flag on.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxUserTokenGenDBRow;
import jaltenix.core.security.pojo.FlxUserTokenDataObject;

import java.sql.SQLException;

/**
 * Row of FF.FLX_USER_TOKEN.
 */
public class FlxUserTokenDBRow extends FlxUserTokenGenDBRow {
    private static final long serialVersionUID = 1L;

    /**
     * A client names the token and sets its expiry and state; hash, owner and access times are the
     * server's.
     */
    @Override
    public void fromDataObject(FlxUserTokenDataObject dobj) {
        if (dobj.getIsActive() != null) {
            this.setIsActive(this.fromBooleanObject(dobj.getIsActive()));
        }
        // Expiry date and name are copied even when null, so a data object without them clears
        // them; the active flag and version are copied only when present.
        this.setTokenExpirationDate(dobj.getTokenExpirationDate());
        this.setTokenName(dobj.getTokenName());
        if (dobj.getVersionNumber() != null) {
            this.setVersionNumber(dobj.getVersionNumber());
        }
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // New tokens start active; fromDataObject changes this only when the data object carries a
        // flag.
        this.setUserTokenId(_nextId());
        this.setIsActive("Y");
    }
}
