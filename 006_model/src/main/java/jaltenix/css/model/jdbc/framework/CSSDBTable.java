package jaltenix.css.model.jdbc.framework;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;

/**
 * Base of the CSS table definitions; their criteria are {@link CSSDBQueryCriteria}, which add the
 * CSS object permission checks.
 */
public abstract class CSSDBTable<R extends FlexDBRow<?, R>> extends FlexDBTable<R> {

    /**
     * Every CSS table builds its criteria here; a subclass overriding this would lose the
     * permission checks.
     */
    @Override
    public FlexDBQueryCriteria createQueryCriteria() {
        return new CSSDBQueryCriteria(this);
    }
}
