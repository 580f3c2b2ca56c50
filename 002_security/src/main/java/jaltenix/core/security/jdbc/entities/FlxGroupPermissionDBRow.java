package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxGroupPermissionGenDBRow;
import jaltenix.core.security.pojo.FlxGroupPermissionDataObject;

import java.sql.SQLException;

/**
 * Row of FF.FLX_GROUP_PERMISSION.
 */
public class FlxGroupPermissionDBRow extends FlxGroupPermissionGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    public FlxGroupPermissionDataObject toDataObject() {
        FlxGroupPermissionDataObject dobj = new FlxGroupPermissionDataObject();
        dobj.setGroupPermissionId(this.getGroupPermissionId());
        dobj.setGroupId(this.getGroupId());
        dobj.setPermissionId(this.getPermissionId());
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        return dobj;
    }

    @Override
    public void fromDataObject(FlxGroupPermissionDataObject dobj) {
        this.setGroupId(dobj.getGroupId());
        this.setPermissionId(dobj.getPermissionId());
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setGroupPermissionId(_nextId());
    }
}
