package jaltenix.core.dataaccess.jdbc.framework;

import java.lang.reflect.Array;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The WHERE clause of a select, built term by term. Columns are named without a table alias, and
 * every value is a bind parameter, saved in the order of its "?".
 */
public class FlexDBQueryCriteria {

    /**
     * Oracle accepts at most 1000 expressions in one IN list.
     */
    private static final int MAX_IN_LIST_SIZE = 1000;

    /**
     * Every term ends with a space; getWhereClause trims the last one.
     */
    protected final StringBuilder mWhere = new StringBuilder();
    protected FlexJDBCDef mDef;
    /**
     * This list and the next are parallel: entry i holds the column and value for the i-th "?" of
     * the clause.
     */
    private final List<FlexDBColumn> mParameterColumns = new ArrayList<>();
    private final List<Object> mParameterValues = new ArrayList<>();

    public FlexDBQueryCriteria() {
    }

    public FlexDBQueryCriteria(FlexJDBCDef pDef) {
        mDef = pDef;
    }

    /**
     * Appends the connector ("AND" or "OR"), except at the start of the clause or of a group.
     */
    protected void operator(String pOperator) {
        // Trimmed so the trailing space of the last term does not hide an opening parenthesis.
        // Example: after "A = ? AND ( " the next term gets no connector.
        String where = mWhere.toString().trim();
        if (!where.isEmpty() && !where.endsWith("(")) {
            mWhere.append(pOperator).append(' ');
        }
    }

    /**
     * Needs a def. A criteria built with the no-argument constructor gets one through
     * setDefIfMissing.
     */
    protected FlexDBColumn column(int pAttributeIndex) {
        return mDef.getColumns().get(pAttributeIndex);
    }

    /**
     * Saves the value of the next "?" of the clause, bound as the column's type.
     */
    public void saveParameterValue(FlexDBColumn pColumn, Object pValue) {
        mParameterColumns.add(pColumn);
        mParameterValues.add(pValue);
    }

    /**
     * column = value, or column IS NULL for a null value.
     */
    public FlexDBQueryCriteria andEqual(int pAttributeIndex, Object pValue) {
        operator("AND");
        return equal(pAttributeIndex, pValue);
    }

    public FlexDBQueryCriteria orEqual(int pAttributeIndex, Object pValue) {
        operator("OR");
        return equal(pAttributeIndex, pValue);
    }

    private FlexDBQueryCriteria equal(int pAttributeIndex, Object pValue) {
        FlexDBColumn column = column(pAttributeIndex);
        // A comparison with "= NULL" never matches in SQL, so a null value becomes IS NULL and
        // saves no value.
        if (pValue == null) {
            mWhere.append(column.getColumnName()).append(" IS NULL ");
        } else {
            mWhere.append(column.getColumnName()).append(" = ? ");
            saveParameterValue(column, pValue);
        }
        return this;
    }

    /**
     * column IN (values). Collections and arrays among the values are flattened, so both a list
     * and an array holding a list can be passed. An empty list matches no row.
     */
    public FlexDBQueryCriteria andIN(int pAttributeIndex, Object... pValues) {
        List<Object> values = new ArrayList<>();
        flatten(pValues, values);
        FlexDBColumn column = column(pAttributeIndex);
        operator("AND");
        // "1 = 0" keeps the clause valid SQL while matching no row. No value is saved.
        if (values.isEmpty()) {
            mWhere.append("1 = 0 ");
            return this;
        }
        // The outer group keeps the ORed chunks from mixing with a preceding AND. Example: 2500
        // values give ( C IN (1000 ?) OR C IN (1000 ?) OR C IN (500 ?) ).
        mWhere.append("( ");
        for (int start = 0; start < values.size(); start += MAX_IN_LIST_SIZE) {
            List<Object> chunk = values.subList(start, Math.min(values.size(), start + MAX_IN_LIST_SIZE));
            mWhere.append(start == 0 ? "" : "OR ").append(column.getColumnName()).append(" IN (");
            for (int i = 0; i < chunk.size(); i++) {
                mWhere.append(i == 0 ? "?" : ", ?");
                saveParameterValue(column, chunk.get(i));
            }
            mWhere.append(") ");
        }
        mWhere.append(") ");
        return this;
    }

    /**
     * Nulls are dropped at every depth. A list holding only nulls therefore counts as empty and
     * matches no row.
     */
    private static void flatten(Object pValue, List<Object> pValues) {
        if (pValue instanceof Collection) {
            for (Object value : (Collection<?>) pValue) {
                flatten(value, pValues);
            }
        } else if (pValue != null && pValue.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(pValue); i++) {
                flatten(Array.get(pValue, i), pValues);
            }
        } else if (pValue != null) {
            pValues.add(pValue);
        }
    }

    /**
     * column &lt; the time.
     */
    public FlexDBQueryCriteria andBefore(int pAttributeIndex, Timestamp pTime) {
        return compare(pAttributeIndex, " < ? ", pTime);
    }

    /**
     * column &gt; the time.
     */
    public FlexDBQueryCriteria andAfter(int pAttributeIndex, Timestamp pTime) {
        return compare(pAttributeIndex, " > ? ", pTime);
    }

    private FlexDBQueryCriteria compare(int pAttributeIndex, String pComparison, Timestamp pTime) {
        FlexDBColumn column = column(pAttributeIndex);
        operator("AND");
        mWhere.append(column.getColumnName()).append(pComparison);
        saveParameterValue(column, pTime);
        return this;
    }

    /**
     * Opens a group; the next term is joined to it without a connector.
     */
    public FlexDBQueryCriteria andStartParentheses() {
        operator("AND");
        mWhere.append("( ");
        return this;
    }

    public FlexDBQueryCriteria andExistsStartParentheses() {
        operator("AND");
        mWhere.append("EXISTS ( ");
        return this;
    }

    public FlexDBQueryCriteria orExistsStartParentheses() {
        operator("OR");
        mWhere.append("EXISTS ( ");
        return this;
    }

    /**
     * Closes whatever the last start method opened. The caller keeps the groups balanced.
     */
    public FlexDBQueryCriteria endParentheses() {
        mWhere.append(") ");
        return this;
    }

    /**
     * Appends SQL as it is. Values it needs must be saved with saveParameterValue in the order of
     * its "?".
     */
    public FlexDBQueryCriteria andWhereClause(String pWhereClause) {
        operator("AND");
        mWhere.append(pWhereClause).append(' ');
        return this;
    }

    /**
     * Appends SQL that embeds the clause of another criteria, whose saved values are then saved
     * here, after the values already saved.
     */
    public FlexDBQueryCriteria andWhereClause(String pWhereClause, FlexDBQueryCriteria pEmbedded) {
        andWhereClause(pWhereClause);
        // The embedded values are appended after those already saved. Values for any other "?" in
        // pWhereClause must be saved before this call if that "?" comes first in the clause, or
        // after it if it comes later.
        mParameterColumns.addAll(pEmbedded.mParameterColumns);
        mParameterValues.addAll(pEmbedded.mParameterValues);
        return this;
    }

    /**
     * Restricts the rows to those the current user may read. The framework itself has no object
     * permissions, so it adds nothing; applications override it.
     */
    public FlexDBQueryCriteria andHasReadPermission(String pObjectType, int pAttributeIndexOfColumnToSelect) {
        return this;
    }

    public FlexJDBCDef getDef() {
        return mDef;
    }

    /**
     * Never replaces a def that was given explicitly.
     */
    void setDefIfMissing(FlexJDBCDef pDef) {
        if (mDef == null) {
            mDef = pDef;
        }
    }

    /**
     * The clause without the WHERE keyword; empty when no term was added.
     */
    public String getWhereClause() {
        return mWhere.toString().trim();
    }

    /**
     * Binds the saved values from the 1-based position on and returns the next free position.
     */
    public int bindParameters(PreparedStatement pStatement, int pPosition) throws SQLException {
        // Example: three values bound from position 3 go to 3, 4 and 5, and 6 is returned.
        int position = pPosition;
        for (int i = 0; i < mParameterValues.size(); i++) {
            mParameterColumns.get(i).bind(pStatement, position++, mParameterValues.get(i));
        }
        return position;
    }

    @Override
    public String toString() {
        return getWhereClause() + " " + mParameterValues;
    }
}
