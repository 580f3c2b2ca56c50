package jaltenix.core.dataaccess.jdbc.framework;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A column of a table or query definition, or a bind parameter. Subclasses fix the Java type of the
 * value and how it is read from a result set and bound to a statement.
 */
public abstract class FlexDBColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int mColumnIndex;
    private final String mColumnName;
    private final int mSqlType;
    private final boolean mPrimaryKey;
    private final boolean mRequired;
    private final int mLength;
    private final String mAttributeName;

    /**
     * A table column.
     *
     * @param pColumnIndex   1-based position; the attribute index is this minus 1
     * @param pColumnName    database column name
     * @param pSqlType       a java.sql.Types constant
     * @param pPrimaryKey    whether the column is the primary key
     * @param pRequired      whether the column is NOT NULL
     * @param pLength        character length or numeric precision
     * @param pAttributeName Java attribute name, for example "PlanId"
     */
    protected FlexDBColumn(int pColumnIndex, String pColumnName, int pSqlType, boolean pPrimaryKey, boolean pRequired, int pLength,
            String pAttributeName) {
        mColumnIndex = pColumnIndex;
        mColumnName = pColumnName;
        mSqlType = pSqlType;
        mPrimaryKey = pPrimaryKey;
        mRequired = pRequired;
        mLength = pLength;
        mAttributeName = pAttributeName;
    }

    /**
     * A column selected by a query.
     */
    protected FlexDBColumn(int pColumnIndex, String pColumnName, int pSqlType, String pAttributeName) {
        // Query columns are never key or required and have length 0.
        this(pColumnIndex, pColumnName, pSqlType, false, false, 0, pAttributeName);
    }

    public int getColumnIndex() {
        return mColumnIndex;
    }

    public int getAttributeIndex() {
        // Column index 1 gives attribute index 0, so attribute indexes start at 0 while column
        // positions start at 1.
        return mColumnIndex - 1;
    }

    public String getColumnName() {
        return mColumnName;
    }

    public int getSqlType() {
        return mSqlType;
    }

    public boolean isPrimaryKey() {
        return mPrimaryKey;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public int getLength() {
        return mLength;
    }

    public String getAttributeName() {
        return mAttributeName;
    }

    /**
     * The Java type of the values of this column.
     */
    public abstract Class<?> getValueClass();

    /**
     * Reads the column's value at the 1-based position, null for SQL NULL.
     */
    public abstract Object read(ResultSet pResultSet, int pPosition) throws SQLException;

    /**
     * Binds the value at the 1-based parameter position; null binds SQL NULL of the column's type.
     */
    public void bind(PreparedStatement pStatement, int pPosition, Object pValue) throws SQLException {
        if (pValue == null) {
            // setNull needs the SQL type, so it takes the stored java.sql.Types constant.
            pStatement.setNull(pPosition, mSqlType);
        } else {
            // Subclasses only ever receive a non-null value here.
            bindValue(pStatement, pPosition, pValue);
        }
    }

    protected abstract void bindValue(PreparedStatement pStatement, int pPosition, Object pValue) throws SQLException;

    /**
     * Converts a value of another type, such as an Integer given for a Long column, to this
     * column's type; null stays null.
     */
    public abstract Object convert(Object pValue);

    @Override
    public String toString() {
        // Gives the database column name only, not the attribute name.
        return mColumnName;
    }
}
