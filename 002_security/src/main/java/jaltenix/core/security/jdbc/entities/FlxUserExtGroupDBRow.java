package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxUserExtGroupGenDBRow;
import jaltenix.core.security.pojo.FlxUserExtGroupDataObject;

import java.sql.SQLException;

/**
 * Row of FF.FLX_USER_EXT_GROUP.
 */
public class FlxUserExtGroupDBRow extends FlxUserExtGroupGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    public FlxUserExtGroupDataObject toDataObject() {
        FlxUserExtGroupDataObject dobj = new FlxUserExtGroupDataObject();
        dobj.setUserExtGroupId(this.getUserExtGroupId());
        dobj.setGroupId(this.getGroupId());
        dobj.setUserId(this.getUserId());
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        return dobj;
    }

    @Override
    public void fromDataObject(FlxUserExtGroupDataObject dobj) {
        this.setGroupId(dobj.getGroupId());
        this.setUserId(dobj.getUserId());
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setUserExtGroupId(_nextId());
    }
}
