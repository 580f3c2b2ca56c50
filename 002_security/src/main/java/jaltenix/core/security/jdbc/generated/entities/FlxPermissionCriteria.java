/*
 * Query criteria type for FF.FLX_PERMISSION that adds nothing of its own and passes the given
 * table definition straight to FlexDBQueryCriteria.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;

/**
 * Query criteria of FF.FLX_PERMISSION (generated).
 */
public class FlxPermissionCriteria extends FlexDBQueryCriteria {
    private static final long serialVersionUID = 1L;

    public FlxPermissionCriteria(FlexJDBCDef pDef) {
        super(pDef);
    }
}
