package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxGroupGenDBRow;
import jaltenix.core.security.pojo.FlxGroupDataObject;

import jaltenix.core.services.settings.FlexSettingsProviderFactory;

import java.sql.SQLException;

/**
 * Row of FF.FLX_GROUP.
 */
public class FlxGroupDBRow extends FlxGroupGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    public FlxGroupDataObject toDataObject() {
        FlxGroupDataObject dobj = new FlxGroupDataObject();
        dobj.setGroupId(this.getGroupId());
        dobj.setApplicationOwner(this.getApplicationOwner());
        dobj.setDescription(this.getDescription());
        dobj.setGroupName(this.getGroupName());
        dobj.setIsActive(this.toBooleanObject(this.getIsActive()));
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        dobj.setUpdatedOn(this.getUpdatedOn());
        dobj.setUpdatedBy(this.getUpdatedBy());
        dobj.setVersionNumber(this.getVersionNumber());
        return dobj;
    }

    @Override
    public void fromDataObject(FlxGroupDataObject dobj) {
        this.setDescription(dobj.getDescription());
        this.setGroupName(dobj.getGroupName());
        this.setIsActive(this.fromBooleanObject(dobj.getIsActive()));
        if (dobj.getVersionNumber() != null) {
            this.setVersionNumber(dobj.getVersionNumber());
        }
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setGroupId(_nextId());
        // A group belongs to the application that creates it.
        this.setApplicationOwner(FlexSettingsProviderFactory.getInstance().getApplicationOwner().name());
        this.setIsActive("Y");
    }
}
