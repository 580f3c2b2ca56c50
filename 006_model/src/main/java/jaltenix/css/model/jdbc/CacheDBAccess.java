/*
 * Looks up the permission rows of one security group by running a generated query, bound to the
 * group name, in the transaction this object was built with.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.generated.queries.security.GroupPermissionsQuery;
import jaltenix.core.security.jdbc.generated.queries.security.GroupPermissionsQueryResultRow;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads what the CSS caches hold.
 */
public class CacheDBAccess extends FlexDBAccess {

    public CacheDBAccess(FlexTransaction pTransaction) {
        super(pTransaction);
    }

    public List<GroupPermissionsQueryResultRow> getGroupPermissions(String pGroupName) throws SQLException {
        GroupPermissionsQuery query = new GroupPermissionsQuery();
        // Each call builds a fresh query object, so a group name bound here never carries over
        // into another call.
        query.setBindGroupName(pGroupName);
        return query.selectAll(getTransaction());
    }
}
