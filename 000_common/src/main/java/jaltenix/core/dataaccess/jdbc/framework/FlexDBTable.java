/*
 * Describes one table and turns its column list into SQL and rows. getColumns builds and caches
 * the list once from initStructure. The insert SQL and readRow both depend on the order of that
 * list and on each column's attribute index. Selects are delegated to FlexSelectAllStatement or
 * FlexSelectPartialStatement; key lookups build their criteria from the primary key column.
 * batchInsert prepares every row before any SQL runs and completes every row afterwards with the
 * outcome. selectAll2 runs a second COUNT(*) query over the same where clause.
 */
package jaltenix.core.dataaccess.jdbc.framework;

import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexSelectAllStatement;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexSelectPartialStatement;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Definition of one table, schema.table, whose column list (from initStructure) gives the
 * attributes of its rows. It creates and selects rows; the SQL names the table with the alias R.
 */
public abstract class FlexDBTable<R extends FlexDBRow<?, R>> extends FlexJDBCDef {

    /**
     * The alias of the table in selects, which criteria may use, for example R.REQUEST_ID.
     */
    public static final String TABLE_ALIAS = "R";

    /**
     * Filled lazily by getColumns. Volatile makes a list published by one thread visible to the
     * others. Two threads that arrive together may each call initStructure, and the last write is
     * kept.
     */
    private volatile List<FlexDBColumn> mColumns;

    protected FlexDBTable() {
    }

    protected abstract List<FlexDBColumn> initStructure();

    public abstract String getSchemaName();

    public abstract String getTableName();

    public abstract R createRowInstance();

    @Override
    public List<FlexDBColumn> getColumns() {
        // The list is copied into an unmodifiable list, so callers cannot change the structure,
        // and changes to the list initStructure returned do not reach it.
        if (mColumns == null) {
            mColumns = Collections.unmodifiableList(new ArrayList<>(initStructure()));
        }
        return mColumns;
    }

    public String getQualifiedTableName() {
        return getSchemaName() + "." + getTableName();
    }

    /**
     * The primary key column, or null for a table without one.
     */
    public FlexDBColumn getPrimaryKeyColumn() {
        // The first key column in list order wins, so a table with several key columns yields only
        // the first.
        for (FlexDBColumn column : getColumns()) {
            if (column.isPrimaryKey()) {
                return column;
            }
        }
        return null;
    }

    /**
     * The column with the database name, or null.
     */
    public FlexDBColumn getColumnByName(String pColumnName) {
        for (FlexDBColumn column : getColumns()) {
            // The match ignores case, so "request_id" finds REQUEST_ID; the attribute name is not
            // consulted.
            if (column.getColumnName().equalsIgnoreCase(pColumnName)) {
                return column;
            }
        }
        return null;
    }

    /**
     * The placeholders are positional, so whatever binds a row's values must follow getColumns
     * order. For columns A and B of S.T this gives "INSERT INTO S.T (A, B) VALUES (?, ?)".
     */
    String getInsertSQL() {
        List<String> names = new ArrayList<>();
        List<String> marks = new ArrayList<>();
        for (FlexDBColumn column : getColumns()) {
            names.add(column.getColumnName());
            marks.add("?");
        }
        return "INSERT INTO " + getQualifiedTableName() + " (" + String.join(", ", names) + ") VALUES (" + String.join(", ", marks) + ")";
    }

    /**
     * A new row that is not in the database yet; its _initializeCalledFromCreate has run.
     */
    public R createNewRow(FlexTransaction pTxn) throws SQLException {
        R row = createRowInstance();
        // The row is marked new before _initializeCalledFromCreate runs.
        row.markNew();
        row._initializeCalledFromCreate(pTxn);
        return row;
    }

    /**
     * Builds a row from the current result set row, reading the given columns in that order.
     */
    public R readRow(ResultSet pResultSet, List<FlexDBColumn> pColumns) throws SQLException {
        R row = createRowInstance();
        // Result set positions start at 1, so list element i is read from position i + 1. Each
        // value is stored under the column's attribute index, so pColumns may be a subset of the
        // columns.
        for (int i = 0; i < pColumns.size(); i++) {
            FlexDBColumn column = pColumns.get(i);
            row.loadAttributeValue(column.getAttributeIndex(), column.read(pResultSet, i + 1));
        }
        return row;
    }

    /**
     * Inserts the rows with JDBC batches of the given size. Each row runs its hooks, trackers and
     * validation as with insert.
     */
    public void batchInsert(FlexTransaction pTxn, List<R> pRows, int pBatchSize) throws SQLException {
        final String methodName = "batchInsert";
        List<List<FlexDBRowDMLTracker<R>>> trackers = new ArrayList<>();
        // Every row is prepared before the statement exists. If one prepareInsert throws, nothing
        // is inserted and completeInsert runs for no row, because the try has not been entered.
        for (R row : pRows) {
            trackers.add(row.prepareInsert(pTxn));
        }
        getLogger().logFinest(methodName, "{0} for {1} rows", getInsertSQL(), pRows.size());
        boolean success = false;
        try (PreparedStatement statement = pTxn.getConnection().prepareStatement(getInsertSQL())) {
            for (int i = 0; i < pRows.size(); i++) {
                pRows.get(i).bindInsert(statement);
                statement.addBatch();
                // A batch is sent after every pBatchSize rows and after the last row. With 5 rows
                // and size 2, batches run after rows 2, 4 and 5. A size of 0 makes the modulo
                // throw ArithmeticException. An empty list prepares the statement but runs no
                // batch.
                if ((i + 1) % pBatchSize == 0 || i == pRows.size() - 1) {
                    statement.executeBatch();
                }
            }
            // Success is set only once every batch has run. If a later batch fails, the earlier
            // batches have already executed in the transaction, yet every row is completed with
            // false.
            success = true;
        } catch (SQLException e) {
            // The driver's exception is replaced by whatever FlexDBRow.translate returns for it.
            throw FlexDBRow.translate(e);
        } finally {
            // This runs on success and on failure. Row i is completed with the trackers its own
            // prepareInsert returned, which the shared index keeps paired.
            for (int i = 0; i < pRows.size(); i++) {
                pRows.get(i).completeInsert(pTxn, trackers.get(i), success);
            }
        }
    }

    // ------------ Selects ------------

    private FlexDBQueryCriteria keyCriteria(Object pPrimaryKey) {
        FlexDBQueryCriteria criteria = new FlexDBQueryCriteria(this);
        // On a table without a key column this is null, and the next line throws
        // NullPointerException.
        FlexDBColumn key = getPrimaryKeyColumn();
        return criteria.andEqual(key.getAttributeIndex(), pPrimaryKey);
    }

    /**
     * The row with the key, or null.
     */
    public R selectByPrimaryKey(FlexTransaction pTxn, Object pPrimaryKey) throws SQLException {
        return selectOne(pTxn, keyCriteria(pPrimaryKey));
    }

    /**
     * The row with the key, locked with SELECT ... FOR UPDATE until the transaction ends.
     *
     * @throws FlexRowNotFoundException when there is no such row
     */
    public R selectByPrimaryKeyForUpdate(FlexTransaction pTxn, Object pPrimaryKey) throws SQLException {
        // The statement is capped at one row.
        FlexSelectAllStatement<R> statement = new FlexSelectAllStatement<>(pTxn, this, 1);
        statement.setQueryCriteria(keyCriteria(pPrimaryKey));
        statement.setForUpdate(true);
        statement.execute();
        // Unlike selectByPrimaryKey, a missing row is an exception here, not null.
        if (statement.getRows().isEmpty()) {
            throw new FlexRowNotFoundException(pPrimaryKey, getTableName());
        }
        return statement.getRows().get(0);
    }

    public List<R> selectAll(FlexTransaction pTxn, FlexDBQueryCriteria pCriteria) throws SQLException {
        // A row limit of -1 means no limit; the null order and page are passed through unchanged.
        return selectAll(pTxn, pCriteria, null, null, -1);
    }

    /**
     * At most pMaxRows rows; -1 for all.
     */
    public List<R> selectAll(FlexTransaction pTxn, FlexDBQueryCriteria pCriteria, int pMaxRows) throws SQLException {
        return selectAll(pTxn, pCriteria, null, null, pMaxRows);
    }

    public List<R> selectAll(FlexTransaction pTxn, FlexDBQueryCriteria pCriteria, FlexDBOrderByCriteria pOrderBy) throws SQLException {
        return selectAll(pTxn, pCriteria, pOrderBy, null, -1);
    }

    public List<R> selectAll(FlexTransaction pTxn, FlexDBQueryCriteria pCriteria, FlexDBOrderByCriteria pOrderBy, FlexPageInput pPageInput)
            throws SQLException {
        return selectAll(pTxn, pCriteria, pOrderBy, pPageInput, -1);
    }

    private List<R> selectAll(FlexTransaction pTxn, FlexDBQueryCriteria pCriteria, FlexDBOrderByCriteria pOrderBy, FlexPageInput pPageInput,
            int pMaxRows) throws SQLException {
        // A fresh statement is built for each call, so no state carries over between selects.
        FlexSelectAllStatement<R> statement = new FlexSelectAllStatement<>(pTxn, this, pMaxRows);
        statement.setQueryCriteria(pCriteria);
        statement.setOrderByCriteria(pOrderBy);
        statement.setPageInput(pPageInput);
        statement.execute();
        return statement.getRows();
    }

    /**
     * One page of the rows with the number of rows all pages hold.
     */
    public PaginatedResponse<R> selectAll2(FlexTransaction pTxn, FlexDBQueryCriteria pCriteria, FlexDBOrderByCriteria pOrderBy,
            FlexPageInput pPageInput) throws SQLException {
        final String methodName = "selectAll2";
        // The rows honour the page, but the count below does not. With limit 10 and offset 20 over
        // 57 matches, this returns 10 rows and a total of 57.
        List<R> rows = selectAll(pTxn, pCriteria, pOrderBy, pPageInput);
        // Without criteria the count covers the whole table.
        String where = pCriteria == null ? "" : pCriteria.getWhereClause();
        // The alias R must match the selects, because the where clause may name columns as
        // R.COLUMN.
        String sql = "SELECT COUNT(*) FROM " + getQualifiedTableName() + " " + TABLE_ALIAS + (where.isEmpty() ? "" : " WHERE " + where);
        getLogger().logFinest(methodName, "{0} {1}", sql, pCriteria);
        try (PreparedStatement statement = pTxn.getConnection().prepareStatement(sql)) {
            if (pCriteria != null) {
                // The same criteria parameters are bound again from position 1, in the same order
                // as in the where clause.
                pCriteria.bindParameters(statement, 1);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                // COUNT(*) always returns one row, so the result of next() is not checked.
                resultSet.next();
                return new PaginatedResponse<>(rows, resultSet.getLong(1));
            }
        }
    }

    /**
     * The first matching row, or null; more matching rows are no error.
     */
    public R selectOne(FlexTransaction pTxn, FlexDBQueryCriteria pCriteria) throws SQLException {
        return selectOne(pTxn, pCriteria, null);
    }

    public R selectOne(FlexTransaction pTxn, FlexDBQueryCriteria pCriteria, FlexDBOrderByCriteria pOrderBy) throws SQLException {
        // The limit of 1 means only the first row, in pOrderBy order if given, is fetched.
        List<R> rows = selectAll(pTxn, pCriteria, pOrderBy, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Optional<String> selectStringColumnByPrimaryKey(FlexTransaction pTxn, Object pPrimaryKey, String pAttributeName) throws SQLException {
        // The cast throws ClassCastException if the attribute's stored value is not a String.
        return selectColumnByPrimaryKey(pTxn, pPrimaryKey, pAttributeName).map(String.class::cast);
    }

    public Optional<Long> selectLongColumnByPrimaryKey(FlexTransaction pTxn, Object pPrimaryKey, String pAttributeName) throws SQLException {
        // This works only for attributes whose stored value is a Long, such as a FlexLongDBColumn;
        // an Integer value fails the cast.
        return selectColumnByPrimaryKey(pTxn, pPrimaryKey, pAttributeName).map(Long.class::cast);
    }

    private Optional<Object> selectColumnByPrimaryKey(FlexTransaction pTxn, Object pPrimaryKey, String pAttributeName) throws SQLException {
        // Only the named attribute is selected, with a limit of one row.
        FlexSelectPartialStatement<R> statement = new FlexSelectPartialStatement<>(pTxn, this, 1);
        statement.select(pAttributeName);
        statement.setQueryCriteria(keyCriteria(pPrimaryKey));
        statement.execute();
        if (statement.getRows().isEmpty()) {
            return Optional.empty();
        }
        // getColumn throws IllegalArgumentException for an unknown attribute name. The result is
        // empty both when no row matches and when the column holds SQL NULL.
        return Optional.ofNullable(statement.getRows().get(0).getAttributeValue(getColumn(pAttributeName).getAttributeIndex()));
    }
}
