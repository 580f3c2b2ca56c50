package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxTwoFactorAuthDeviceGenDBRow;
import jaltenix.core.security.pojo.FlxTwoFactorAuthDeviceDataObject;

import java.sql.SQLException;

/**
 * Row of FF.FLX_TWO_FACTOR_AUTH_DEVICE.
 */
public class FlxTwoFactorAuthDeviceDBRow extends FlxTwoFactorAuthDeviceGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    public FlxTwoFactorAuthDeviceDataObject toDataObject() {
        FlxTwoFactorAuthDeviceDataObject dobj = new FlxTwoFactorAuthDeviceDataObject();
        dobj.setDeviceId(this.getDeviceId());
        dobj.setDeviceIdentification(this.getDeviceIdentification());
        dobj.setFingerprint(this.getFingerprint());
        dobj.setRememberedUntil(this.getRememberedUntil());
        dobj.setUserId(this.getUserId());
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        return dobj;
    }

    @Override
    public void fromDataObject(FlxTwoFactorAuthDeviceDataObject dobj) {
        this.setDeviceIdentification(dobj.getDeviceIdentification());
        this.setFingerprint(dobj.getFingerprint());
        this.setRememberedUntil(dobj.getRememberedUntil());
        this.setUserId(dobj.getUserId());
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setDeviceId(_nextId());
    }
}
