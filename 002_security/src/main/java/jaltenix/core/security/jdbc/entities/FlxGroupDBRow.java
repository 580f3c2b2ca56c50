/*
 * Group row whose create hook fills in defaults. It takes a new id from _nextId, sets the
 * application owner to the enum name from the settings provider, and marks the group active ("Y")
 * and not admin ("N").
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.entities.FlxGroupGenDBRow;

import jaltenix.core.services.settings.FlexSettingsProviderFactory;

import java.sql.SQLException;

/**
 * Row of FF.FLX_GROUP.
 */
public class FlxGroupDBRow extends FlxGroupGenDBRow {
    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setGroupId(_nextId());
        // A group belongs to the application that creates it.
        this.setApplicationOwner(FlexSettingsProviderFactory.getInstance().getApplicationOwner().name());
        // Flags are stored as "Y"/"N" strings.
        this.setIsActive("Y");
        this.setIsAdmin("N");
    }
}
