package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxUserAttrDefGenDBRow;
import jaltenix.core.security.pojo.FlxUserAttrDefDataObject;

import java.sql.SQLException;

/**
 * Row of FF.FLX_USER_ATTR_DEF.
 */
public class FlxUserAttrDefDBRow extends FlxUserAttrDefGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    public FlxUserAttrDefDataObject toDataObject() {
        FlxUserAttrDefDataObject dobj = new FlxUserAttrDefDataObject();
        dobj.setUserAttrDefId(this.getUserAttrDefId());
        dobj.setAttrName(this.getAttrName());
        dobj.setDescription(this.getDescription());
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        dobj.setUpdatedOn(this.getUpdatedOn());
        dobj.setUpdatedBy(this.getUpdatedBy());
        dobj.setVersionNumber(this.getVersionNumber());
        return dobj;
    }

    @Override
    public void fromDataObject(FlxUserAttrDefDataObject dobj) {
        this.setAttrName(dobj.getAttrName());
        this.setDescription(dobj.getDescription());
        if (dobj.getVersionNumber() != null) {
            this.setVersionNumber(dobj.getVersionNumber());
        }
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setUserAttrDefId(_nextId());
    }
}
