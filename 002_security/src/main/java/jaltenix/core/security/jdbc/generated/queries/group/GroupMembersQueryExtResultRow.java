/*
 * Holds one pair of a group id and a user id in the inherited value array, with the group at slot
 * 0 and the user at slot 1, read back by the two getters through those fixed indexes.
 */
package jaltenix.core.security.jdbc.generated.queries.group;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;

/**
 * One membership of a user in a group.
 */
public class GroupMembersQueryExtResultRow extends FlexDBQueryResultRow {
    private static final long serialVersionUID = 1L;

    public static final int GROUPID_INDEX = 0;
    public static final int USERID_INDEX = 1;

    public GroupMembersQueryExtResultRow(Long pGroupId, Long pUserId) {
        mValues = new Serializable[] {pGroupId, pUserId};
    }

    public Long getGroupId() {
        return (Long) getAttributeValue(GROUPID_INDEX);
    }

    public Long getUserId() {
        return (Long) getAttributeValue(USERID_INDEX);
    }
}
