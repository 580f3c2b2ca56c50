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

    @Override
    public FlxUserTokenDataObject toDataObject() {
        FlxUserTokenDataObject dobj = new FlxUserTokenDataObject();
        dobj.setUserTokenId(this.getUserTokenId());
        dobj.setIsActive(this.toBooleanObject(this.getIsActive()));
        dobj.setLastAccessedOn(this.getLastAccessedOn());
        dobj.setLastAccessedOrigin(this.getLastAccessedOrigin());
        dobj.setTokenExpirationDate(this.getTokenExpirationDate());
        dobj.setTokenName(this.getTokenName());
        dobj.setUserId(this.getUserId());
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        dobj.setUpdatedOn(this.getUpdatedOn());
        dobj.setUpdatedBy(this.getUpdatedBy());
        dobj.setVersionNumber(this.getVersionNumber());
        return dobj;
    }

    @Override
    public void fromDataObject(FlxUserTokenDataObject dobj) {
        this.setIsActive(this.fromBooleanObject(dobj.getIsActive()));
        this.setTokenExpirationDate(dobj.getTokenExpirationDate());
        this.setTokenName(dobj.getTokenName());
        if (dobj.getVersionNumber() != null) {
            this.setVersionNumber(dobj.getVersionNumber());
        }
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setUserTokenId(_nextId());
    }
}
