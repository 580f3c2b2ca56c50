/*
 * Holds one table row as three parallel arrays sized from the table definition: current values,
 * database values and changed flags. The row writes itself with insert, update or delete inside a
 * transaction. Each write creates fresh tracker instances for every registered tracker class the
 * row is an instance of and runs the row's before-hooks, then each tracker's. Insert and update
 * then fill the audit columns and validate, the SQL runs, and the trackers learn whether it
 * succeeded. A successful insert or update copies the current values into the database values and
 * clears the flags, and every successful write adds the row to the transaction. Data objects are
 * copied to and from the row by reflection on getters and setters named after the attributes.
 */
package jaltenix.core.dataaccess.jdbc.framework;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexConstraintViolationException;
import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowAttributeSetBehavior;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowValidator;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * One row of a table: one value slot per column (the attribute index is the column's position),
 * the values last read from or written to the database, and which attributes changed since.
 * <p>
 * Insert, update and delete run the row's hooks and the registered DML trackers around the SQL,
 * fill the audit columns CREATED_ON, CREATED_BY, UPDATED_ON and UPDATED_BY where the table has
 * them, and validate the row. A table with a VERSION_NUMBER column is locked optimistically: an
 * update only succeeds while the stored version is the one the row holds, and raises it by one.
 * A row stays new from {@code createNewRow} until its transaction commits.
 */
public abstract class FlexDBRow<T extends FlexDataObject, S extends FlexDBRow<T, S>> implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String CLZ_NAM = FlexDBRow.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Codes passed to _beforeDML of the row and of its trackers to tell which statement is about
     * to run.
     */
    public static final int DML_INSERT = 1;
    public static final int DML_UPDATE = 2;
    public static final int DML_DELETE = 3;

    /**
     * These columns are looked up by name in the table definition; a table without one of them is
     * simply not given that value.
     */
    public static final String CREATED_ON = "CREATED_ON";
    public static final String CREATED_BY = "CREATED_BY";
    public static final String UPDATED_ON = "UPDATED_ON";
    public static final String UPDATED_BY = "UPDATED_BY";
    public static final String VERSION_NUMBER = "VERSION_NUMBER";

    /**
     * copyFromDataObject never takes these columns from a data object; VERSION_NUMBER is not among
     * them and is handled on its own.
     */
    private static final List<String> AUDIT_COLUMNS = List.of(CREATED_ON, CREATED_BY, UPDATED_ON, UPDATED_BY);

    /**
     * Message codes of the validation and API exceptions; the arguments passed with them are the
     * attribute name and, depending on the code, the length, the offending value or the key.
     */
    static final String VALUE_REQUIRED = "FDA-00001";
    static final String VALUE_TOO_LONG = "FDA-00004";
    static final String INVALID_CHARACTERS = "FDA-00005";
    static final String NOT_YES_NO = "FDA-00006";
    static final String STALE_ROW = "FDA-00007";

    /**
     * Character sets allowed in codes and names.
     */
    public enum AllowedCharValidations {
        /**
         * For example "AB_1.x-2" passes and "A B" fails on the space; an empty string matches.
         */
        CODE("[A-Za-z0-9_.\\-]*"),
        /**
         * Rejects angle brackets and control characters and allows everything else.
         */
        NAME("[^<>\\p{Cntrl}]*");

        private final Pattern mPattern;

        AllowedCharValidations(String pRegex) {
            mPattern = Pattern.compile(pRegex);
        }

        public boolean isValid(String pValue) {
            // matches() requires the whole value to fit the pattern, not just a part of it.
            return mPattern.matcher(pValue).matches();
        }
    }

    /**
     * Keyed by row class; the copy-on-write lists can be read by createDMLTrackers while other
     * threads register.
     */
    @SuppressWarnings("rawtypes")
    private static final Map<Class<?>, List<Class<? extends FlexDBRowDMLTracker>>> sDMLTrackerClasses = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Class<? extends FlexDataObject>> sDataObjectClasses = new ConcurrentHashMap<>();

    /**
     * Transient, so after deserialization the definition is null until setDef supplies it again.
     */
    private transient FlexDBTable<S> mDef;
    /**
     * The three arrays are indexed by attribute index and kept the same size, taken from the
     * definition's column count.
     */
    private final Object[] mValues;
    private final Object[] mDbValues;
    private final boolean[] mUpdated;
    /**
     * Set by markNew and cleared by markCommitted; insert itself does not change it.
     */
    private boolean mNew;
    /**
     * Transient and built on first use, so a deserialized row rebuilds its validators and set
     * behaviors from the subclass hooks.
     */
    private transient List<FlexRowValidator<S>> mValidators;
    private transient List<FlexRowAttributeSetBehavior<S>> mSetBehaviors;

    protected FlexDBRow(FlexDBTable<S> pDef) {
        mDef = pDef;
        int size = pDef.getColumns().size();
        mValues = new Object[size];
        mDbValues = new Object[size];
        mUpdated = new boolean[size];
    }

    /**
     * Every DML on a row of the class (or a subclass) creates a new tracker of the tracker class,
     * through its no-argument constructor, and calls it around the SQL.
     */
    @SuppressWarnings("rawtypes")
    public static void registerDMLTrackerClass(Class<? extends FlexDBRow> pRowClass, Class<? extends FlexDBRowDMLTracker> pTrackerClass) {
        // computeIfAbsent creates the list on the first registration for a row class; the contains
        // check keeps a tracker class from being listed twice for it.
        List<Class<? extends FlexDBRowDMLTracker>> trackers = sDMLTrackerClasses.computeIfAbsent(pRowClass, c -> new CopyOnWriteArrayList<>());
        if (!trackers.contains(pTrackerClass)) {
            trackers.add(pTrackerClass);
        }
    }

    /**
     * The default {@link #toDataObject()} of rows of the class creates the given data object class,
     * for example an extension of the generated data object.
     */
    @SuppressWarnings("rawtypes")
    public static void registerDataObjectClass(Class<? extends FlexDBRow> pRowClass, Class<? extends FlexDataObject> pDataObjectClass) {
        // A second registration for the same row class replaces the first.
        sDataObjectClasses.put(pRowClass, pDataObjectClass);
    }

    public FlexDBTable<S> getDef() {
        return mDef;
    }

    protected void setDef(FlexDBTable<S> pDef) {
        mDef = pDef;
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    // ------------ Attributes ------------

    public Object getAttributeValue(int pAttributeIndex) {
        return mValues[pAttributeIndex];
    }

    /**
     * Runs the set behaviors of the attribute on the value, stores it, and marks the attribute
     * updated when it differs from the database value.
     */
    public void setAttributeValue(int pAttributeIndex, Object pValue) {
        Object value = pValue;
        // Behaviors for the attribute run in the order the subclass defined them, each one
        // receiving the previous one's result.
        for (FlexRowAttributeSetBehavior<S> behavior : getSetBehaviors()) {
            if (behavior.getAttributeIndex() == pAttributeIndex) {
                value = behavior.beforeSet(self(), value);
            }
        }
        mValues[pAttributeIndex] = value;
        // The flag compares with the database value, not the previous value: with "A" in the
        // database, setting "B" marks the attribute, and setting "A" again clears the mark.
        mUpdated[pAttributeIndex] = !Objects.equals(value, mDbValues[pAttributeIndex]);
    }

    /**
     * The value as last read from or written to the database.
     */
    public Object getDbAttributeValue(int pAttributeIndex) {
        return mDbValues[pAttributeIndex];
    }

    public boolean isAttributeUpdated(int pAttributeIndex) {
        return mUpdated[pAttributeIndex];
    }

    public boolean isAnyAttributeUpdated() {
        for (boolean updated : mUpdated) {
            if (updated) {
                return true;
            }
        }
        return false;
    }

    public boolean isNew() {
        return mNew;
    }

    void markNew() {
        mNew = true;
    }

    /**
     * Called by the transaction once the row is committed.
     */
    public void markCommitted() {
        mNew = false;
    }

    /**
     * Stores a value read from the database.
     */
    void loadAttributeValue(int pAttributeIndex, Object pValue) {
        // Bypasses the set behaviors and leaves the attribute unchanged, since the value is the
        // stored one.
        mValues[pAttributeIndex] = pValue;
        mDbValues[pAttributeIndex] = pValue;
        mUpdated[pAttributeIndex] = false;
    }

    private void markSaved() {
        // Makes the values just written the new baseline for change detection.
        System.arraycopy(mValues, 0, mDbValues, 0, mValues.length);
        Arrays.fill(mUpdated, false);
    }

    // ------------ Hooks ------------

    /**
     * Called by createNewRow; rows assign their ids and defaults here.
     */
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
    }

    /**
     * Called before every insert, update and delete, with DML_INSERT, DML_UPDATE or DML_DELETE.
     */
    public void _beforeDML(int pDMLType, FlexTransaction pTxn) throws SQLException {
    }

    public void _beforeInsert(FlexTransaction pTxn) throws SQLException {
    }

    public void _beforeUpdate(FlexTransaction pTxn) throws SQLException {
    }

    public void _beforeDelete(FlexTransaction pTxn) throws SQLException {
    }

    /**
     * Called last when the row is validated, before insert and update.
     */
    public void _customValidate(FlexTransaction pTxn) throws SQLException {
    }

    /**
     * Called on every row written in the transaction before it commits.
     */
    public void _beforeCommit() throws SQLException {
    }

    /**
     * Called on every row written in the transaction after it committed.
     */
    public void _afterCommit() {
    }

    protected void _defineAdditionalValidators(List<FlexRowValidator<S>> pAllValidators) {
    }

    protected void _defineRowAttributeSetBehaviors(List<FlexRowAttributeSetBehavior<S>> pFlexRowAttributeSetBehaviors) {
    }

    private List<FlexRowValidator<S>> getValidators() {
        // Built once per row instance; later changes to what the hook would add are not picked up.
        if (mValidators == null) {
            List<FlexRowValidator<S>> validators = new ArrayList<>();
            _defineAdditionalValidators(validators);
            mValidators = validators;
        }
        return mValidators;
    }

    private List<FlexRowAttributeSetBehavior<S>> getSetBehaviors() {
        if (mSetBehaviors == null) {
            List<FlexRowAttributeSetBehavior<S>> behaviors = new ArrayList<>();
            _defineRowAttributeSetBehaviors(behaviors);
            mSetBehaviors = behaviors;
        }
        return mSetBehaviors;
    }

    // ------------ DML ------------

    public void insert(FlexTransaction pTxn) throws SQLException {
        final String methodName = "insert";
        List<FlexDBRowDMLTracker<S>> trackers = prepareInsert(pTxn);
        String sql = mDef.getInsertSQL();
        LOG.logFinest(methodName, "{0} {1}", sql, this);
        // The flag lets the finally block tell the trackers whether the statement succeeded,
        // including when it threw.
        boolean success = false;
        try (PreparedStatement statement = pTxn.getConnection().prepareStatement(sql)) {
            bindInsert(statement);
            statement.executeUpdate();
            success = true;
        } catch (SQLException e) {
            // translate throws a constraint exception itself when it recognises one; otherwise it
            // returns the original exception for rethrowing.
            throw translate(e);
        } finally {
            // Runs after a failure too, so trackers always get their after-call; the row is marked
            // saved and added to the transaction only on success.
            completeInsert(pTxn, trackers, success);
        }
    }

    List<FlexDBRowDMLTracker<S>> prepareInsert(FlexTransaction pTxn) throws SQLException {
        // Row hooks run before any tracker hook; all of them run before the audit columns are
        // filled, so hooks cannot see the new audit values.
        List<FlexDBRowDMLTracker<S>> trackers = createDMLTrackers();
        _beforeDML(DML_INSERT, pTxn);
        _beforeInsert(pTxn);
        for (FlexDBRowDMLTracker<S> tracker : trackers) {
            tracker._beforeDML(DML_INSERT, pTxn);
            tracker._beforeInsert(pTxn);
        }
        // Audit values are set before validation, so a required CREATED_ON or UPDATED_BY column is
        // already filled when it is checked.
        fillAuditColumns(true);
        validate(pTxn);
        return trackers;
    }

    void bindInsert(PreparedStatement pStatement) throws SQLException {
        List<FlexDBColumn> columns = mDef.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            // Binds every column at position i + 1 with mValues[i], which relies on the insert SQL
            // listing all columns in definition order and on attribute index equalling position.
            columns.get(i).bind(pStatement, i + 1, mValues[i]);
        }
    }

    void completeInsert(FlexTransaction pTxn, List<FlexDBRowDMLTracker<S>> pTrackers, boolean pSuccess) throws SQLException {
        if (pSuccess) {
            markSaved();
            pTxn.addRow(this);
        }
        for (FlexDBRowDMLTracker<S> tracker : pTrackers) {
            tracker._afterInsert(pTxn, pSuccess);
        }
    }

    /**
     * Writes the changed attributes; does nothing when no attribute changed.
     */
    public void update(FlexTransaction pTxn) throws SQLException {
        update(pTxn, false);
    }

    /**
     * Writes the row even when no attribute changed, which sets the UPDATED columns and the next
     * version.
     */
    public void forceUpdate(FlexTransaction pTxn) throws SQLException {
        update(pTxn, true);
    }

    public void update(FlexTransaction pTxn, boolean pForce) throws SQLException {
        final String methodName = "update";
        // Returns before any hook, tracker or audit update, so an unchanged row leaves the
        // database and UPDATED_ON untouched.
        if (!pForce && !isAnyAttributeUpdated()) {
            return;
        }
        List<FlexDBRowDMLTracker<S>> trackers = createDMLTrackers();
        _beforeDML(DML_UPDATE, pTxn);
        _beforeUpdate(pTxn);
        for (FlexDBRowDMLTracker<S> tracker : trackers) {
            tracker._beforeDML(DML_UPDATE, pTxn);
            tracker._beforeUpdate(pTxn);
        }
        // Setting UPDATED_ON and UPDATED_BY marks them changed, so a forced update of an unchanged
        // row still has columns to set whenever those columns exist.
        fillAuditColumns(false);
        validate(pTxn);

        FlexDBColumn key = primaryKey();
        FlexDBColumn version = mDef.getColumnByName(VERSION_NUMBER);
        List<FlexDBColumn> setColumns = new ArrayList<>();
        for (FlexDBColumn column : mDef.getColumns()) {
            // The key only appears in the WHERE clause, and the version gets its own assignment
            // below, so both are left out of the changed-column list.
            if (!column.isPrimaryKey() && column != version && mUpdated[column.getAttributeIndex()]) {
                setColumns.add(column);
            }
        }
        // Nothing to write only when no column changed and the table has no version; with a
        // version the statement still runs and raises it.
        if (setColumns.isEmpty() && version == null) {
            return;
        }
        Object expectedVersion = version == null ? null : mValues[version.getAttributeIndex()];
        // For example, a held version of 4 gives "SET ..., VERSION_NUMBER = ? WHERE ID = ? AND
        // VERSION_NUMBER = ?" with 5 and 4; a held null writes 1 and matches with IS NULL.
        Integer nextVersion = expectedVersion == null ? 1 : ((Number) expectedVersion).intValue() + 1;

        StringBuilder sql = new StringBuilder("UPDATE ").append(mDef.getQualifiedTableName()).append(" SET ");
        List<String> assignments = new ArrayList<>();
        for (FlexDBColumn column : setColumns) {
            assignments.add(column.getColumnName() + " = ?");
        }
        if (version != null) {
            assignments.add(version.getColumnName() + " = ?");
        }
        sql.append(String.join(", ", assignments)).append(" WHERE ").append(key.getColumnName()).append(" = ?");
        if (version != null) {
            // IS NULL is needed because "= ?" bound to null never matches a row.
            sql.append(" AND ").append(version.getColumnName()).append(expectedVersion == null ? " IS NULL" : " = ?");
        }
        LOG.logFinest(methodName, "{0} {1}", sql, this);

        boolean success = false;
        try (PreparedStatement statement = pTxn.getConnection().prepareStatement(sql.toString())) {
            int position = 1;
            for (FlexDBColumn column : setColumns) {
                column.bind(statement, position++, mValues[column.getAttributeIndex()]);
            }
            if (version != null) {
                version.bind(statement, position++, nextVersion);
            }
            key.bind(statement, position++, mValues[key.getAttributeIndex()]);
            if (expectedVersion != null) {
                // Bound last and without advancing, since no placeholder follows; when the held
                // version is null there is no placeholder to bind.
                version.bind(statement, position, expectedVersion);
            }
            // No matching row means the key is gone or another writer already changed the version,
            // so the stale-row error reports the table and key.
            if (statement.executeUpdate() == 0) {
                throw new FlexAPIException(STALE_ROW, mDef.getTableName(), mValues[key.getAttributeIndex()]);
            }
            if (version != null) {
                // The new version is kept only after a successful update; on failure the row still
                // holds the version the database is expected to have.
                mValues[version.getAttributeIndex()] = nextVersion;
            }
            markSaved();
            pTxn.addRow(this);
            success = true;
        } catch (SQLException e) {
            throw translate(e);
        } finally {
            for (FlexDBRowDMLTracker<S> tracker : trackers) {
                tracker._afterUpdate(pTxn, success);
            }
        }
    }

    public void delete(FlexTransaction pTxn) throws SQLException {
        final String methodName = "delete";
        List<FlexDBRowDMLTracker<S>> trackers = createDMLTrackers();
        _beforeDML(DML_DELETE, pTxn);
        _beforeDelete(pTxn);
        for (FlexDBRowDMLTracker<S> tracker : trackers) {
            tracker._beforeDML(DML_DELETE, pTxn);
            tracker._beforeDelete(pTxn);
        }
        FlexDBColumn key = primaryKey();
        String sql = "DELETE FROM " + mDef.getQualifiedTableName() + " WHERE " + key.getColumnName() + " = ?";
        LOG.logFinest(methodName, "{0} {1}", sql, this);
        boolean success = false;
        try (PreparedStatement statement = pTxn.getConnection().prepareStatement(sql)) {
            // The key value comes from the current values, so a key changed through
            // setAttributeValue is the one deleted.
            key.bind(statement, 1, mValues[key.getAttributeIndex()]);
            statement.executeUpdate();
            pTxn.addRow(this);
            success = true;
        } catch (SQLException e) {
            throw translate(e);
        } finally {
            for (FlexDBRowDMLTracker<S> tracker : trackers) {
                tracker._afterDelete(pTxn, success);
            }
        }
    }

    private FlexDBColumn primaryKey() {
        FlexDBColumn key = mDef.getPrimaryKeyColumn();
        if (key == null) {
            // Reached only from update and delete, which need the key for their WHERE clause.
            throw new FlexFrameworkException(mDef.getQualifiedTableName() + " has no primary key, so its rows can only be inserted");
        }
        return key;
    }

    /**
     * A violation of a registered constraint becomes a {@link FlexConstraintViolationException}.
     */
    static SQLException translate(SQLException pException) {
        // A null result means the exception does not match a registered constraint and is passed
        // on unchanged.
        FlexConstraintViolationException constraintException = FlexConstraintViolationException.fromSQLException(pException);
        if (constraintException != null) {
            throw constraintException;
        }
        return pException;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private List<FlexDBRowDMLTracker<S>> createDMLTrackers() {
        List<FlexDBRowDMLTracker<S>> trackers = new ArrayList<>();
        for (Map.Entry<Class<?>, List<Class<? extends FlexDBRowDMLTracker>>> entry : sDMLTrackerClasses.entrySet()) {
            // isInstance lets trackers registered for a superclass apply to its subclasses;
            // ConcurrentHashMap gives no fixed order across row classes.
            if (entry.getKey().isInstance(this)) {
                for (Class<? extends FlexDBRowDMLTracker> trackerClass : entry.getValue()) {
                    try {
                        // A fresh tracker per statement, so state kept in a tracker covers one
                        // write only; a class without an accessible no-argument constructor fails
                        // here.
                        FlexDBRowDMLTracker<S> tracker = trackerClass.getDeclaredConstructor().newInstance();
                        tracker.setRow(self());
                        trackers.add(tracker);
                    } catch (ReflectiveOperationException e) {
                        throw new FlexFrameworkException(e);
                    }
                }
            }
        }
        return trackers;
    }

    private void fillAuditColumns(boolean pInsert) {
        // One timestamp for all audit values, so on insert CREATED_ON equals UPDATED_ON.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String userName = FlexContext.singleton().getUserProfile().getUserName();
        if (pInsert) {
            setAuditValue(CREATED_ON, now);
            setAuditValue(CREATED_BY, userName);
            // Every insert starts the version at 1, whatever value the row held.
            setAuditValue(VERSION_NUMBER, 1);
        }
        setAuditValue(UPDATED_ON, now);
        setAuditValue(UPDATED_BY, userName);
    }

    private void setAuditValue(String pColumnName, Object pValue) {
        FlexDBColumn column = mDef.getColumnByName(pColumnName);
        if (column != null) {
            // Goes through setAttributeValue, so set behaviors run and the column is flagged as
            // changed for the update.
            setAttributeValue(column.getAttributeIndex(), pValue);
        }
    }

    /**
     * Checks required values and lengths, then the row's validators and its custom validation.
     */
    private void validate(FlexTransaction pTxn) throws SQLException {
        for (FlexDBColumn column : mDef.getColumns()) {
            Object value = mValues[column.getAttributeIndex()];
            // Checks the current values only; a required column that is null fails before any
            // length check or validator runs.
            if (value == null && column.isRequired()) {
                throw invalid(column, VALUE_REQUIRED, column.getAttributeName());
            }
            // Length counts Java characters, and a length of 0 or less means no limit: with length
            // 10, an 11-character value fails.
            if (value instanceof String && isCharacterColumn(column) && column.getLength() > 0 && ((String) value).length() > column.getLength()) {
                throw invalid(column, VALUE_TOO_LONG, column.getAttributeName(), column.getLength());
            }
        }
        // Subclass validators run after the built-in checks, and _customValidate runs after them
        // all.
        for (FlexRowValidator<S> validator : getValidators()) {
            validator.validate(self());
        }
        _customValidate(pTxn);
    }

    private static boolean isCharacterColumn(FlexDBColumn pColumn) {
        int type = pColumn.getSqlType();
        return type == Types.VARCHAR || type == Types.CHAR || type == Types.NVARCHAR || type == Types.NCHAR;
    }

    private static FlexValidationException invalid(FlexDBColumn pColumn, String pCode, Object... pArgs) {
        FlexValidationException e = new FlexValidationException(pCode, pArgs);
        // The attribute name is attached to the exception so the error can be tied to that
        // attribute.
        e.setErrorAttributeName(pColumn.getAttributeName());
        return e;
    }

    // ------------ Validators and set behaviors ------------

    protected FlexRowAttributeSetBehavior<S> _truncateSetAttributeBehavior(int pAttributeIndex) {
        // The length is read once when the behavior is created; with length 5, "ABCDEFG" is stored
        // as "ABCDE".
        final int length = mDef.getColumns().get(pAttributeIndex).getLength();
        return new FlexRowAttributeSetBehavior<S>(pAttributeIndex) {
            @Override
            public Object beforeSet(S pRow, Object pValue) {
                if (pValue instanceof String && length > 0 && ((String) pValue).length() > length) {
                    return ((String) pValue).substring(0, length);
                }
                return pValue;
            }
        };
    }

    protected FlexRowValidator<S> _allowedCharValidator(int pAttributeIndex, AllowedCharValidations pAllowed) {
        return new FlexRowValidator<S>(mDef, pAttributeIndex) {
            @Override
            protected void validateValue(Object pValue) {
                // Non-string values are checked by their toString text.
                if (!pAllowed.isValid(pValue.toString())) {
                    throw invalid(INVALID_CHARACTERS, getColumn().getAttributeName(), pValue);
                }
            }
        };
    }

    protected FlexRowValidator<S> _yesNoValidator(int pAttributeIndex) {
        return new FlexRowValidator<S>(mDef, pAttributeIndex) {
            @Override
            protected void validateValue(Object pValue) {
                // Exactly "Y" or "N"; the check is case-sensitive, so "y" fails.
                if (!"Y".equals(pValue) && !"N".equals(pValue)) {
                    throw invalid(NOT_YES_NO, getColumn().getAttributeName());
                }
            }
        };
    }

    // ------------ Utilities ------------

    protected Long getCurrentUserId() {
        return FlexContext.singleton().getUserProfile().getUserInternalId();
    }

    /**
     * "Y" is true, anything else false.
     */
    protected boolean toBoolean(String pValue) {
        return "Y".equals(pValue);
    }

    /**
     * Like toBoolean, but null stays null.
     */
    protected Boolean toBooleanObject(String pValue) {
        return pValue == null ? null : toBoolean(pValue);
    }

    /**
     * TRUE is "Y"; FALSE and null are "N".
     */
    protected String fromBoolean(Boolean pValue) {
        return FlexDataAccessUtils.booleanToYesNoString(pValue);
    }

    /**
     * Like fromBoolean, but null stays null.
     */
    protected String fromBooleanObject(Boolean pValue) {
        return pValue == null ? null : fromBoolean(pValue);
    }

    // ------------ Data objects ------------

    /**
     * Creates the data object (the class registered for this row class, or else the row's data
     * object type) and sets every property named like an attribute from its value. Y/N strings
     * become booleans and strings enum constants where the property needs it.
     */
    public T toDataObject() {
        T dobj = newDataObject();
        for (FlexDBColumn column : mDef.getColumns()) {
            // The setter is found by its exact name, "set" plus the attribute name, with one
            // parameter, among the public methods including inherited ones.
            Method setter = findMethod(dobj.getClass(), "set" + column.getAttributeName(), 1);
            if (setter != null) {
                Object value = toPropertyValue(mValues[column.getAttributeIndex()], setter.getParameterTypes()[0]);
                // A null is never passed to a primitive setter, which could not accept it; such a
                // property keeps its default.
                if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                    invoke(setter, dobj, value);
                }
            }
        }
        return dobj;
    }

    /**
     * Sets every attribute from the data object property of the same name, except the primary key
     * and the audit columns; the version only when the data object has one.
     */
    public void fromDataObject(T pDataObject) {
        copyFromDataObject(pDataObject, false);
    }

    /**
     * Like fromDataObject, but only for the properties that are not null.
     */
    public void fromDataObjectPatch(T pDataObject) throws SQLException {
        copyFromDataObject(pDataObject, true);
    }

    private void copyFromDataObject(T pDataObject, boolean pNonNullOnly) {
        for (FlexDBColumn column : mDef.getColumns()) {
            // The key and audit columns keep the row's own values, so copying a data object cannot
            // retarget the row or fake its audit trail.
            if (column.isPrimaryKey() || AUDIT_COLUMNS.contains(column.getColumnName())) {
                continue;
            }
            Method getter = findMethod(pDataObject.getClass(), "get" + column.getAttributeName(), 0);
            if (getter == null) {
                // Falls back to an "is" getter for boolean-style properties.
                getter = findMethod(pDataObject.getClass(), "is" + column.getAttributeName(), 0);
            }
            if (getter == null) {
                continue;
            }
            Object value = invoke(getter, pDataObject);
            // A null version is skipped even in a full copy, so the row keeps the version the
            // optimistic lock check needs.
            if (value == null && (pNonNullOnly || VERSION_NUMBER.equals(column.getColumnName()))) {
                continue;
            }
            // A Boolean property stored in a string column becomes "Y" or "N"; null Booleans never
            // get here because they were skipped above.
            if (value instanceof Boolean && column.getValueClass() == String.class) {
                value = fromBoolean((Boolean) value);
            }
            // Goes through setAttributeValue, so set behaviors and change detection apply as for
            // any other set.
            setAttributeValue(column.getAttributeIndex(), column.convert(value));
        }
    }

    @SuppressWarnings("unchecked")
    private T newDataObject() {
        try {
            return (T) dataObjectClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new FlexFrameworkException(e);
        }
    }

    private Class<?> dataObjectClass() {
        // Walks from the concrete class up to FlexDBRow, so the registration nearest to the row's
        // class wins and a superclass registration covers subclasses.
        for (Class<?> clazz = getClass(); clazz != FlexDBRow.class; clazz = clazz.getSuperclass()) {
            Class<?> registered = sDataObjectClasses.get(clazz);
            if (registered != null) {
                return registered;
            }
        }
        for (Class<?> clazz = getClass(); clazz != FlexDBRow.class; clazz = clazz.getSuperclass()) {
            // Fallback to the generic superclass: for OrderRow extends FlexDBRow<OrderDO,
            // OrderRow>, the first FlexDataObject argument, OrderDO, is used.
            if (clazz.getGenericSuperclass() instanceof ParameterizedType) {
                for (Type argument : ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()) {
                    if (argument instanceof Class && FlexDataObject.class.isAssignableFrom((Class<?>) argument)) {
                        return (Class<?>) argument;
                    }
                }
            }
        }
        throw new FlexFrameworkException("No data object class for " + getClass().getName());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object toPropertyValue(Object pValue, Class<?> pType) {
        if ((pType == Boolean.class || pType == boolean.class) && (pValue == null || pValue instanceof String)) {
            // "Y" gives true and any other string false; null stays null, which toDataObject then
            // skips for a primitive boolean.
            return pValue == null ? null : "Y".equals(pValue);
        }
        if (pType.isEnum() && pValue instanceof String) {
            // Enum.valueOf needs the exact constant name and throws IllegalArgumentException for
            // any other string.
            return Enum.valueOf((Class<Enum>) pType, (String) pValue);
        }
        if (pValue instanceof Number && (pType == Long.class || pType == long.class)) {
            // Numbers from the driver, such as a BigDecimal 42, are narrowed to the property's
            // Long or Integer type.
            return ((Number) pValue).longValue();
        }
        if (pValue instanceof Number && (pType == Integer.class || pType == int.class)) {
            return ((Number) pValue).intValue();
        }
        return pValue;
    }

    private static Method findMethod(Class<?> pClass, String pName, int pParameterCount) {
        for (Method method : pClass.getMethods()) {
            if (method.getName().equals(pName) && method.getParameterCount() == pParameterCount) {
                return method;
            }
        }
        return null;
    }

    private static Object invoke(Method pMethod, Object pTarget, Object... pArgs) {
        try {
            return pMethod.invoke(pTarget, pArgs);
        } catch (ReflectiveOperationException e) {
            // Reflective failures are rethrown unchecked, so toDataObject and fromDataObject
            // declare no checked exceptions for them.
            throw FlexDataAccessUtils.toRuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.toString(mValues);
    }
}
