package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxUserGroupGenDBRow;
import jaltenix.core.security.pojo.FlxUserGroupDataObject;

import java.sql.SQLException;

/**
 * Row of FF.FLX_USER_GROUP.
 */
public class FlxUserGroupDBRow extends FlxUserGroupGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    public FlxUserGroupDataObject toDataObject() {
        FlxUserGroupDataObject dobj = new FlxUserGroupDataObject();
        dobj.setUserGroupId(this.getUserGroupId());
        dobj.setGroupId(this.getGroupId());
        dobj.setUserId(this.getUserId());
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        return dobj;
    }

    @Override
    public void fromDataObject(FlxUserGroupDataObject dobj) {
        this.setGroupId(dobj.getGroupId());
        this.setUserId(dobj.getUserId());
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setUserGroupId(_nextId());
    }
}
