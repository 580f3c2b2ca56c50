package jaltenix.core.dataaccess.jdbc.framework;

import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;

/**
 * Common base of table and query definitions: an ordered list of columns, where the position in
 * the list is the attribute index.
 */
public abstract class FlexJDBCDef {

    public abstract List<FlexDBColumn> getColumns();

    /**
     * The column with the given attribute name, for example "PlanId".
     */
    public FlexDBColumn getColumn(String pAttributeName) {
        for (FlexDBColumn column : getColumns()) {
            // Attribute names match exactly, case included. An unknown name throws instead of
            // returning null.
            if (column.getAttributeName().equals(pAttributeName)) {
                return column;
            }
        }
        throw new IllegalArgumentException("No attribute " + pAttributeName + " in " + getClass().getName());
    }

    public FlexDBQueryCriteria createQueryCriteria() {
        return new FlexDBQueryCriteria(this);
    }

    public FlexDBOrderByCriteria createOrderByCriteria() {
        return new FlexDBOrderByCriteria(this);
    }

    protected abstract FlexLogger getLogger();
}
