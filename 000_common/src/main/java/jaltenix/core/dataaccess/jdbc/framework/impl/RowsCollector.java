package jaltenix.core.dataaccess.jdbc.framework.impl;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;

/**
 * Receives the rows of a select statement one by one, as they are read.
 */
public interface RowsCollector<R extends FlexDBRow<?, R>> {

    /**
     * Takes one row. An unchecked exception stops the statement.
     *
     * @return the number of rows collected so far, or 0 when the collector does not count
     */
    int add(R pRow);
}
