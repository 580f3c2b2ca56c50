/*
 * Gives each new load-tracking row its id from a sequence of its own when the row is created.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.generated.entities.DataloadTrackGenDBRow;

import java.sql.SQLException;

/**
 * Represents a row in the DATALOAD_TRACK table.
 */
public class DataloadTrackDBRow extends DataloadTrackGenDBRow {

    private static final long serialVersionUID = 1L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // The id is drawn at creation, not at insert, so it is known as soon as the row object
        // exists.
        setDataloadTrackId(_nextSequenceNumber("CSS_DATALOAD_TRACK_SEQ"));
    }
}
