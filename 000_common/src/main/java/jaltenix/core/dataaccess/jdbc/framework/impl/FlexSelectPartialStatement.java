package jaltenix.core.dataaccess.jdbc.framework.impl;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A select of some columns of a table; the rows read hold only those attributes.
 */
public class FlexSelectPartialStatement<R extends FlexDBRow<?, R>> extends FlexSelectAllStatement<R> {

    /**
     * The list starts empty and is filled only by select, so the select list holds exactly the
     * attributes named there.
     */
    private final List<FlexDBColumn> mSelectColumns = new ArrayList<>();

    public FlexSelectPartialStatement(FlexTransaction pTxn, FlexDBTable<R> pDef, int pMaxRows) {
        super(pTxn, pDef, pMaxRows);
    }

    /**
     * Adds the attribute, by its name (for example "ExecutionId"), to the select list.
     */
    public void select(String pAttributeName) {
        // Columns appear in the order of the calls; naming an attribute twice lists it twice.
        mSelectColumns.add(getDef().getColumn(pAttributeName));
    }

    @Override
    protected List<FlexDBColumn> getSelectColumns() {
        return mSelectColumns;
    }
}
