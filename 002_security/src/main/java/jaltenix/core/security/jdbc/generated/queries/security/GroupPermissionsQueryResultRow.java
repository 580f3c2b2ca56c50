/*
 * Carries one group permission as four values in the inherited array, in the order group name,
 * object type, action type and object id; each getter reads its slot by the matching index
 * constant and casts it.
 */
package jaltenix.core.security.jdbc.generated.queries.security;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;

/**
 * One permission granted to a group: object type, action and object id (-1 for every object).
 */
public class GroupPermissionsQueryResultRow extends FlexDBQueryResultRow {
    private static final long serialVersionUID = 1L;

    public static final int GROUPNAME_INDEX = 0;
    public static final int OBJECTTYPE_INDEX = 1;
    public static final int ACTIONTYPE_INDEX = 2;
    public static final int OBJECTID_INDEX = 3;

    /**
     * Argument order must match the index constants: pObjectId lands in slot 3, which getObjectId
     * reads.
     */
    public GroupPermissionsQueryResultRow(String pGroupName, String pObjectType, String pActionType, Long pObjectId) {
        mValues = new Serializable[] {pGroupName, pObjectType, pActionType, pObjectId};
    }

    public String getGroupName() {
        return (String) getAttributeValue(GROUPNAME_INDEX);
    }

    public String getObjectType() {
        return (String) getAttributeValue(OBJECTTYPE_INDEX);
    }

    public String getActionType() {
        return (String) getAttributeValue(ACTIONTYPE_INDEX);
    }

    public Long getObjectId() {
        return (Long) getAttributeValue(OBJECTID_INDEX);
    }
}
