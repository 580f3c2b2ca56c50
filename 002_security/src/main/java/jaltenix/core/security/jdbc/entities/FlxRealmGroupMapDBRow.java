package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxRealmGroupMapGenDBRow;
import jaltenix.core.security.pojo.FlxRealmGroupMapDataObject;

import java.sql.SQLException;

/**
 * Row of FF.FLX_REALM_GROUP_MAP.
 */
public class FlxRealmGroupMapDBRow extends FlxRealmGroupMapGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    public FlxRealmGroupMapDataObject toDataObject() {
        FlxRealmGroupMapDataObject dobj = new FlxRealmGroupMapDataObject();
        dobj.setRealmGroupMapId(this.getRealmGroupMapId());
        dobj.setFdGroupId(this.getFdGroupId());
        dobj.setRealmGroupId(this.getRealmGroupId());
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        return dobj;
    }

    @Override
    public void fromDataObject(FlxRealmGroupMapDataObject dobj) {
        this.setFdGroupId(dobj.getFdGroupId());
        this.setRealmGroupId(dobj.getRealmGroupId());
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setRealmGroupMapId(_nextId());
    }
}
