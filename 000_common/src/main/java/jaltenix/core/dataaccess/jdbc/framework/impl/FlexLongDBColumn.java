/*
 * Maps a NUMBER column to Long. Values from the database keep SQL NULL as null. Values bound into
 * statements pass through convert first, which accepts any Number or a parseable string.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A NUMBER column read and written as Long.
 */
public class FlexLongDBColumn extends FlexDBColumn {

    private static final long serialVersionUID = 1L;

    public FlexLongDBColumn(int pColumnIndex, String pColumnName, int pSqlType, boolean pPrimaryKey, boolean pRequired, int pLength,
            String pAttributeName) {
        super(pColumnIndex, pColumnName, pSqlType, pPrimaryKey, pRequired, pLength, pAttributeName);
    }

    public FlexLongDBColumn(int pColumnIndex, String pColumnName, int pSqlType, String pAttributeName) {
        super(pColumnIndex, pColumnName, pSqlType, pAttributeName);
    }

    /**
     * A bind parameter.
     */
    public FlexLongDBColumn(int pIndex, String pName) {
        // The name serves as both column name and attribute name, and the type is fixed to
        // NUMERIC.
        super(pIndex, pName, Types.NUMERIC, pName);
    }

    @Override
    public Class<?> getValueClass() {
        return Long.class;
    }

    @Override
    public Object read(ResultSet pResultSet, int pPosition) throws SQLException {
        long value = pResultSet.getLong(pPosition);
        // getLong returns 0 for SQL NULL, so wasNull is what tells NULL apart from a stored 0.
        return pResultSet.wasNull() ? null : value;
    }

    @Override
    protected void bindValue(PreparedStatement pStatement, int pPosition, Object pValue) throws SQLException {
        // convert runs before the cast, so an Integer or a numeric string can be bound to this
        // column.
        pStatement.setLong(pPosition, (Long) convert(pValue));
    }

    @Override
    public Object convert(Object pValue) {
        if (pValue instanceof Number) {
            // The value is widened or truncated with longValue, so a Double 3.9 becomes 3.
            return ((Number) pValue).longValue();
        }
        // Any other object is parsed from its toString: "42" becomes 42, while "4.2" throws
        // NumberFormatException.
        return pValue == null ? null : Long.valueOf(pValue.toString());
    }
}
