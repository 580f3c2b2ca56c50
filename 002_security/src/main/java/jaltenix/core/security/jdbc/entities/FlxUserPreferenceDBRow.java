package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxUserPreferenceGenDBRow;
import jaltenix.core.security.pojo.FlxUserPreferenceDataObject;

import java.sql.SQLException;

/**
 * Row of FF.FLX_USER_PREFERENCE.
 */
public class FlxUserPreferenceDBRow extends FlxUserPreferenceGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    public FlxUserPreferenceDataObject toDataObject() {
        FlxUserPreferenceDataObject dobj = new FlxUserPreferenceDataObject();
        dobj.setUserPreferenceId(this.getUserPreferenceId());
        dobj.setApplicationOwner(this.getApplicationOwner());
        dobj.setFdUserPrefKey(this.getFdUserPrefKey());
        dobj.setFdUserPrefValue(this.getFdUserPrefValue());
        dobj.setUserId(this.getUserId());
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        dobj.setUpdatedOn(this.getUpdatedOn());
        dobj.setUpdatedBy(this.getUpdatedBy());
        dobj.setVersionNumber(this.getVersionNumber());
        return dobj;
    }

    @Override
    public void fromDataObject(FlxUserPreferenceDataObject dobj) {
        this.setApplicationOwner(dobj.getApplicationOwner());
        this.setFdUserPrefKey(dobj.getFdUserPrefKey());
        this.setFdUserPrefValue(dobj.getFdUserPrefValue());
        if (dobj.getVersionNumber() != null) {
            this.setVersionNumber(dobj.getVersionNumber());
        }
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setUserPreferenceId(_nextId());
    }
}
