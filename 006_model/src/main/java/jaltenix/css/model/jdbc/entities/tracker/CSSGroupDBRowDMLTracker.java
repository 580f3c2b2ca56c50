package jaltenix.css.model.jdbc.entities.tracker;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRowDMLTracker;
import jaltenix.core.security.jdbc.entities.FlxGroupDBRow;

import java.sql.SQLException;

/**
 * A group renamed, made administrator or deleted: its cached permissions, under the old and the
 * new name, and the administrator group names are cleared after commit.
 */
public class CSSGroupDBRowDMLTracker extends FlexDBRowDMLTracker<FlxGroupDBRow> {

    @Override
    public void _beforeDML(int pDMLType, FlexTransaction pTxn) throws SQLException {
        // The base tracker's own step runs first; the cache trackers are added only after it.
        super._beforeDML(pDMLType, pTxn);
        // One tracker gets the name held in the row and the other the value read from the database
        // column, so a rename clears both cache entries. When the two names match, isDuplicate
        // treats the trackers as one.
        pTxn.addCommitTracker(new SecurityPermissionsCacheClearTracker(getRow().getGroupName()));
        // The cast expects the group name column to hold a String.
        pTxn.addCommitTracker(new SecurityPermissionsCacheClearTracker((String) getRow().getDbAttributeValue(FlxGroupDBRow.GROUPNAME_INDEX)));
    }
}
