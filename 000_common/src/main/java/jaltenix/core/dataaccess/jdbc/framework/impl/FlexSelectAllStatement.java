/*
 * Builds and runs one SELECT over a table's columns and feeds each result row to a rows collector.
 * The setters for criteria, ordering, paging, row locking and collector are meant to be called
 * before execute, which assembles the SQL text in a fixed clause order, binds the criteria
 * parameters and then the paging values in that same order, and reads rows until the result set
 * ends. Subclasses change the select list by overriding getSelectColumns.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A select of all columns of a table. The rows go to the rows collector as they are read; without
 * one they are kept and returned by getRows.
 */
public class FlexSelectAllStatement<R extends FlexDBRow<?, R>> {

    private static final String CLZ_NAM = FlexSelectAllStatement.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final FlexTransaction mTxn;
    private final FlexDBTable<R> mDef;
    private final int mMaxRows;
    /**
     * Filled only by the default collector below; once setRowsCollector replaces it, this list
     * stays empty.
     */
    private final List<R> mRows = new ArrayList<>();
    private FlexDBQueryCriteria mQueryCriteria;
    private FlexDBOrderByCriteria mOrderByCriteria;
    private FlexPageInput mPageInput;
    private boolean mForUpdate;
    /**
     * The default collector appends the row and reports the count so far, for example 3 after the
     * third row.
     */
    private RowsCollector<R> mRowsCollector = pRow -> {
        mRows.add(pRow);
        return mRows.size();
    };

    /**
     * @param pMaxRows the most rows to read; -1 for all
     */
    public FlexSelectAllStatement(FlexTransaction pTxn, FlexDBTable<R> pDef, int pMaxRows) {
        mTxn = pTxn;
        mDef = pDef;
        mMaxRows = pMaxRows;
    }

    public FlexDBTable<R> getDef() {
        return mDef;
    }

    public void setQueryCriteria(FlexDBQueryCriteria pQueryCriteria) {
        mQueryCriteria = pQueryCriteria;
    }

    public void setOrderByCriteria(FlexDBOrderByCriteria pOrderByCriteria) {
        mOrderByCriteria = pOrderByCriteria;
    }

    public void setPageInput(FlexPageInput pPageInput) {
        mPageInput = pPageInput;
    }

    /**
     * Locks the selected rows until the transaction ends.
     */
    public void setForUpdate(boolean pForUpdate) {
        mForUpdate = pForUpdate;
    }

    public void setRowsCollector(RowsCollector<R> pRowsCollector) {
        mRowsCollector = pRowsCollector;
    }

    /**
     * The columns selected, in the order of the select list.
     */
    protected List<FlexDBColumn> getSelectColumns() {
        return mDef.getColumns();
    }

    public void execute() throws SQLException {
        final String methodName = "execute";
        // The same list builds the select list and is handed to readRow, so the result set
        // positions match the list order.
        List<FlexDBColumn> columns = getSelectColumns();
        List<String> names = new ArrayList<>();
        for (FlexDBColumn column : columns) {
            names.add(column.getColumnName());
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", names)).append(" FROM ")
                .append(mDef.getQualifiedTableName()).append(' ').append(FlexDBTable.TABLE_ALIAS);
        // An empty where clause from the criteria adds no WHERE keyword at all.
        String where = mQueryCriteria == null ? "" : mQueryCriteria.getWhereClause();
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        if (mOrderByCriteria != null && !mOrderByCriteria.getOrderByClause().isEmpty()) {
            sql.append(" ORDER BY ").append(mOrderByCriteria.getOrderByClause());
        }
        // Paging applies when there is an offset or a limit: offset 0 with limit -1 adds nothing,
        // offset 20 with limit -1 adds OFFSET only, and offset 0 with limit 10 adds both OFFSET
        // and FETCH NEXT.
        boolean paged = mPageInput != null && (mPageInput.getOffset() > 0 || mPageInput.getLimit() >= 0);
        if (paged) {
            sql.append(" OFFSET ? ROWS");
            if (mPageInput.getLimit() >= 0) {
                sql.append(" FETCH NEXT ? ROWS ONLY");
            }
        }
        if (mForUpdate) {
            sql.append(" FOR UPDATE");
        }
        LOG.logFinest(methodName, "{0} {1}", sql, mQueryCriteria);

        try (PreparedStatement statement = mTxn.getConnection().prepareStatement(sql.toString())) {
            // Criteria placeholders come first in the text, so they are bound from position 1; the
            // returned position is where the paging values continue.
            int position = mQueryCriteria == null ? 1 : mQueryCriteria.bindParameters(statement, 1);
            if (paged) {
                // A negative offset can only get here together with a limit, and is bound as 0.
                statement.setInt(position++, Math.max(0, mPageInput.getOffset()));
                if (mPageInput.getLimit() >= 0) {
                    statement.setInt(position, mPageInput.getLimit());
                }
            }
            // Only a positive maximum caps the rows the driver returns; -1 and 0 read all rows.
            if (mMaxRows > 0) {
                statement.setMaxRows(mMaxRows);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    // An exception thrown by the collector leaves the loop, and try-with-resources
                    // closes the result set and the statement.
                    mRowsCollector.add(mDef.readRow(resultSet, columns));
                }
            }
        }
    }

    /**
     * The rows read, when no other rows collector was set.
     */
    public List<R> getRows() {
        return mRows;
    }
}
