package jaltenix.core.dataaccess.jdbc.framework;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;

import java.sql.SQLException;

/**
 * Watches the DML on rows of one class, registered with
 * {@link FlexDBRow#registerDMLTrackerClass(Class, Class)}. A new tracker is created for every
 * insert, update or delete; the hooks run after the row's own before-hooks and after the SQL. The
 * after-hooks are told whether the SQL succeeded.
 */
public abstract class FlexDBRowDMLTracker<R extends FlexDBRow> {

    private R mRow;

    public R getRow() {
        return mRow;
    }

    /**
     * Only this package attaches the row; getRow returns null until it has.
     */
    void setRow(R pRow) {
        mRow = pRow;
    }

    /**
     * Runs for every kind of DML, with pDMLType telling which. All hooks are empty until a
     * subclass overrides them.
     */
    public void _beforeDML(int pDMLType, FlexTransaction pTxn) throws SQLException {
    }

    public void _beforeInsert(FlexTransaction pTxn) throws SQLException {
    }

    public void _afterInsert(FlexTransaction pTxn, boolean pSuccess) throws SQLException {
    }

    public void _beforeUpdate(FlexTransaction pTxn) throws SQLException {
    }

    public void _afterUpdate(FlexTransaction pTxn, boolean pSuccess) throws SQLException {
    }

    public void _beforeDelete(FlexTransaction pTxn) throws SQLException {
    }

    public void _afterDelete(FlexTransaction pTxn, boolean pSuccess) throws SQLException {
    }
}
