package jaltenix.core.security.jdbc.generated.queries.group;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.entities.FlxUserGroupDBRow;

import java.sql.SQLException;

/**
 * The memberships of users in groups (FF.FLX_USER_GROUP).
 */
public class GroupMembersQuery {

    /**
     * A membership, if any user belongs to any group; else null.
     */
    public GroupMembersQueryExtResultRow selectOne(FlexTransaction pTxn) throws SQLException {
        // No condition is added, so the returned row is not tied to any particular group or user.
        FlxUserGroupDBRow row = FlxUserGroupDBRow.getTableDef().selectOne(pTxn, FlxUserGroupDBRow.getTableDef().createQueryCriteria());
        // Returns null when the table has no row.
        return row == null ? null : new GroupMembersQueryExtResultRow(row.getGroupId(), row.getUserId());
    }
}
