package jaltenix.core.dataaccess.jdbc.framework;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ORDER BY of a select, built from attribute indexes in the order the calls are made.
 */
public class FlexDBOrderByCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The def is not serialized, but the built terms are. After deserialization getOrderByClause
     * still works, while adding terms needs a def.
     */
    private final transient FlexJDBCDef mDef;
    private final List<String> mTerms = new ArrayList<>();

    public FlexDBOrderByCriteria(FlexJDBCDef pDef) {
        mDef = pDef;
    }

    public FlexDBOrderByCriteria ascending(int pAttributeIndex) {
        // The attribute index is a position in the def's columns. An index outside them throws
        // IndexOutOfBoundsException.
        mTerms.add(mDef.getColumns().get(pAttributeIndex).getColumnName() + " ASC");
        return this;
    }

    public FlexDBOrderByCriteria descending(int pAttributeIndex) {
        mTerms.add(mDef.getColumns().get(pAttributeIndex).getColumnName() + " DESC");
        return this;
    }

    /**
     * The terms joined by commas, without the ORDER BY keywords; empty when nothing was added.
     */
    public String getOrderByClause() {
        return String.join(", ", mTerms);
    }

    @Override
    public String toString() {
        return getOrderByClause();
    }
}
