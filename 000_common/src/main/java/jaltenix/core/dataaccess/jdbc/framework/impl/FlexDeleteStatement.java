/*
 * Builds a DELETE from attribute/value pairs added with andWhere. The pairs are kept in two
 * parallel lists, and execute turns them into "COLUMN = ?" terms joined with AND, in the order
 * they were added. Each value is bound through its own column, so it is converted to that column's
 * type.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A DELETE of all rows matching attribute values, in one statement. Row hooks and DML trackers do
 * not run.
 */
public class FlexDeleteStatement<R extends FlexDBRow<?, R>> {

    private static final String CLZ_NAM = FlexDeleteStatement.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final FlexTransaction mTxn;
    private final FlexDBTable<R> mDef;
    /**
     * This list and mValues stay index-aligned: entry i of each forms one condition.
     */
    private final List<FlexDBColumn> mColumns = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    public FlexDeleteStatement(FlexTransaction pTxn, FlexDBTable<R> pDef) {
        mTxn = pTxn;
        mDef = pDef;
    }

    /**
     * Adds "column = value" for the attribute with the name, for example "PlanStepId".
     */
    public FlexDeleteStatement<R> andWhere(String pAttributeName, Object pValue) {
        // An unknown attribute name throws IllegalArgumentException here, before anything is added
        // to either list.
        mColumns.add(mDef.getColumn(pAttributeName));
        mValues.add(pValue);
        return this;
    }

    /**
     * @return the number of rows deleted
     */
    public int execute() throws SQLException {
        final String methodName = "execute";
        List<String> terms = new ArrayList<>();
        for (FlexDBColumn column : mColumns) {
            terms.add(column.getColumnName() + " = ?");
        }
        // With no andWhere calls, no WHERE is added and every row of the table is deleted.
        String sql = "DELETE FROM " + mDef.getQualifiedTableName() + (terms.isEmpty() ? "" : " WHERE " + String.join(" AND ", terms));
        LOG.logFinest(methodName, "{0} {1}", sql, mValues);
        try (PreparedStatement statement = mTxn.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < mColumns.size(); i++) {
                // Value i is bound at position i + 1 through column i, which applies that column's
                // own binding.
                mColumns.get(i).bind(statement, i + 1, mValues.get(i));
            }
            return statement.executeUpdate();
        }
    }
}
