/*
 * Maps a NUMBER column to Integer. Values from the database keep SQL NULL as null. Values bound
 * into statements pass through convert first, which accepts any Number or a parseable string.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A NUMBER column read and written as Integer.
 */
public class FlexIntegerDBColumn extends FlexDBColumn {

    private static final long serialVersionUID = 1L;

    public FlexIntegerDBColumn(int pColumnIndex, String pColumnName, int pSqlType, boolean pPrimaryKey, boolean pRequired, int pLength,
            String pAttributeName) {
        super(pColumnIndex, pColumnName, pSqlType, pPrimaryKey, pRequired, pLength, pAttributeName);
    }

    public FlexIntegerDBColumn(int pColumnIndex, String pColumnName, int pSqlType, String pAttributeName) {
        super(pColumnIndex, pColumnName, pSqlType, pAttributeName);
    }

    /**
     * Reads a NUMBER column as Integer, null for SQL NULL.
     */
    public static Integer getIntegerValueOfNumeric(ResultSet pResultSet, int pPosition) throws SQLException {
        int value = pResultSet.getInt(pPosition);
        // getInt returns 0 for SQL NULL, so wasNull is what tells NULL apart from a stored 0.
        return pResultSet.wasNull() ? null : value;
    }

    @Override
    public Class<?> getValueClass() {
        return Integer.class;
    }

    @Override
    public Object read(ResultSet pResultSet, int pPosition) throws SQLException {
        return getIntegerValueOfNumeric(pResultSet, pPosition);
    }

    @Override
    protected void bindValue(PreparedStatement pStatement, int pPosition, Object pValue) throws SQLException {
        // convert runs before the cast, so a Long or a numeric string can be bound to this column.
        pStatement.setInt(pPosition, (Integer) convert(pValue));
    }

    @Override
    public Object convert(Object pValue) {
        if (pValue instanceof Number) {
            // The value is narrowed with intValue, so a Long outside the int range wraps and a
            // Double 3.9 becomes 3.
            return ((Number) pValue).intValue();
        }
        // Any other object is parsed from its toString: "12" becomes 12, while "12.5" or "abc"
        // throws NumberFormatException.
        return pValue == null ? null : Integer.valueOf(pValue.toString());
    }
}
