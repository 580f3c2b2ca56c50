package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxServerRegistryGenDBRow;
import jaltenix.core.security.pojo.FlxServerRegistryDataObject;

import java.sql.SQLException;

/**
 * Row of FF.FLX_SERVER_REGISTRY.
 */
public class FlxServerRegistryDBRow extends FlxServerRegistryGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    public FlxServerRegistryDataObject toDataObject() {
        FlxServerRegistryDataObject dobj = new FlxServerRegistryDataObject();
        dobj.setServerRegistryId(this.getServerRegistryId());
        dobj.setApplicationOwner(this.getApplicationOwner());
        dobj.setBaseUrl(this.getBaseUrl());
        dobj.setHostName(this.getHostName());
        dobj.setLastHeartbeatOn(this.getLastHeartbeatOn());
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        return dobj;
    }

    @Override
    public void fromDataObject(FlxServerRegistryDataObject dobj) {
        this.setApplicationOwner(dobj.getApplicationOwner());
        this.setBaseUrl(dobj.getBaseUrl());
        this.setHostName(dobj.getHostName());
        this.setLastHeartbeatOn(dobj.getLastHeartbeatOn());
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setServerRegistryId(_nextId());
    }
}
