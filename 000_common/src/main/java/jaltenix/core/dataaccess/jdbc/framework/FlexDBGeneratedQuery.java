/*
 * Runs a query whose SQL text is loaded from a classpath resource, wraps that text as a derived
 * table aliased Q, and maps each result row onto a row object created by the subclass. The
 * structure is declared lazily: the first call to getColumns or selectAll runs initStructure once,
 * which fills the select list and the positional bind parameters. Where-parameter values set by
 * name are bound first. The values of the criteria last created by createQueryCriteria are bound
 * next, from the following position on. selectOne is selectAll limited to one row.
 */
package jaltenix.core.dataaccess.jdbc.framework;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the generated queries. The SQL text is the resource &lt;query class name&gt;.sql next to
 * the query class; initStructure declares its select list (select) and its positional bind
 * parameters (staticWhere, by 1-based position and name). A criteria created on the query filters
 * its result further, on the selected columns.
 */
public abstract class FlexDBGeneratedQuery<Q extends FlexDBQueryResultRow> extends FlexJDBCDef {

    /**
     * Filled by initStructure through select; each column is read from the result set at its own
     * column index and stored in the row at its attribute index.
     */
    private final List<FlexDBColumn> mSelectColumns = new ArrayList<>();
    /**
     * Each parameter is bound at its own column index rather than at its list position, so those
     * indexes must match the "?" of the resource text; the list size decides where the criteria's
     * values start.
     */
    private final List<FlexDBColumn> mWhereParameters = new ArrayList<>();
    /**
     * Keyed by column name; a name that was never set yields null from get, and that null is what
     * gets bound.
     */
    private final Map<String, Object> mWhereValues = new HashMap<>();
    /**
     * Holds only the latest criteria; while null, selectAll appends no WHERE and binds no criteria
     * values.
     */
    private FlexDBQueryCriteria mQueryCriteria;
    private boolean mInitialized;

    protected abstract void initStructure();

    public abstract Q createRowInstance();

    private void initialize() {
        // The flag is set before initStructure runs, so a call back into getColumns from
        // initStructure does not start it a second time.
        if (!mInitialized) {
            mInitialized = true;
            initStructure();
        }
    }

    protected void select(FlexDBColumn pColumn) {
        mSelectColumns.add(pColumn);
    }

    protected void staticWhere(FlexDBColumn pBindParameter) {
        mWhereParameters.add(pBindParameter);
    }

    protected Object getWhereParamValue(String pName) {
        return mWhereValues.get(pName);
    }

    protected void setWhereParamValue(String pName, Object pValue) {
        mWhereValues.put(pName, pValue);
    }

    @Override
    public List<FlexDBColumn> getColumns() {
        initialize();
        return mSelectColumns;
    }

    /**
     * Creates the criteria the next select applies.
     */
    @Override
    public FlexDBQueryCriteria createQueryCriteria() {
        // Replaces any earlier criteria; selectAll applies only the one saved here, so a criteria
        // built another way never reaches the query.
        mQueryCriteria = super.createQueryCriteria();
        return mQueryCriteria;
    }

    /**
     * The SQL of the query, read from the resource &lt;simple class name&gt;.sql.
     */
    protected String getSQL() {
        // getResourceAsStream with a relative name resolves against the class's package, so a
        // query class OrderQuery reads OrderQuery.sql from its own package directory.
        String resource = getClass().getSimpleName() + ".sql";
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            if (in == null) {
                throw new FlexFrameworkException("Missing query resource " + getClass().getPackageName().replace('.', '/') + "/" + resource);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new FlexFrameworkException(e);
        }
    }

    /**
     * At most pMaxRows result rows; -1 for all.
     */
    public List<Q> selectAll(FlexTransaction pTxn, int pMaxRows) throws SQLException {
        final String methodName = "selectAll";
        initialize();
        String where = mQueryCriteria == null ? "" : mQueryCriteria.getWhereClause();
        // For example, criteria "STATUS = ?" gives "SELECT * FROM (<resource SQL>) Q WHERE STATUS
        // = ?"; the criteria's unqualified column names refer to the derived table's columns.
        String sql = "SELECT * FROM (" + getSQL() + ") Q" + (where.isEmpty() ? "" : " WHERE " + where);
        getLogger().logFinest(methodName, "{0} {1} {2}", sql, mWhereValues, mQueryCriteria);
        List<Q> rows = new ArrayList<>();
        try (PreparedStatement statement = pTxn.getConnection().prepareStatement(sql)) {
            for (FlexDBColumn parameter : mWhereParameters) {
                parameter.bind(statement, parameter.getColumnIndex(), mWhereValues.get(parameter.getColumnName()));
            }
            if (mQueryCriteria != null) {
                // Criteria values continue after the static parameters: with two static parameters
                // they bind from position 3 on.
                mQueryCriteria.bindParameters(statement, mWhereParameters.size() + 1);
            }
            // Zero or a negative value, such as the documented -1, leaves the driver's row limit
            // unset.
            if (pMaxRows > 0) {
                statement.setMaxRows(pMaxRows);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    Q row = createRowInstance();
                    for (FlexDBColumn column : mSelectColumns) {
                        // Each selected column's value is read by the column itself and stored in
                        // the fresh row at the column's attribute index.
                        row.setAttributeValue(column.getAttributeIndex(), column.read(resultSet, column.getColumnIndex()));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * The first result row, or null.
     */
    public Q selectOne(FlexTransaction pTxn) throws SQLException {
        // Reuses selectAll with a limit of one row, so the criteria and the bound values are the
        // same as for a full select.
        List<Q> rows = selectAll(pTxn, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
