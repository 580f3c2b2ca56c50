/*
 * Maps a timestamp column: values are read with getTimestamp and written with setTimestamp after
 * convert has turned any java.util.Date into a Timestamp.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * A TIMESTAMP or DATE column read and written as java.sql.Timestamp.
 */
public class FlexTimestampDBColumn extends FlexDBColumn {

    private static final long serialVersionUID = 1L;

    public FlexTimestampDBColumn(int pColumnIndex, String pColumnName, int pSqlType, boolean pPrimaryKey, boolean pRequired, int pLength,
            String pAttributeName) {
        super(pColumnIndex, pColumnName, pSqlType, pPrimaryKey, pRequired, pLength, pAttributeName);
    }

    public FlexTimestampDBColumn(int pColumnIndex, String pColumnName, int pSqlType, String pAttributeName) {
        super(pColumnIndex, pColumnName, pSqlType, pAttributeName);
    }

    @Override
    public Class<?> getValueClass() {
        return Timestamp.class;
    }

    @Override
    public Object read(ResultSet pResultSet, int pPosition) throws SQLException {
        return pResultSet.getTimestamp(pPosition);
    }

    @Override
    protected void bindValue(PreparedStatement pStatement, int pPosition, Object pValue) throws SQLException {
        // Because convert runs first, a plain java.util.Date is accepted; a value of any other
        // non-null type is passed through unchanged and fails the Timestamp cast with a
        // ClassCastException.
        pStatement.setTimestamp(pPosition, (Timestamp) convert(pValue));
    }

    @Override
    public Object convert(Object pValue) {
        // Any Date that is not already a Timestamp, java.sql.Date included, becomes a Timestamp
        // with the same epoch milliseconds; a Timestamp is returned as it is, so its nanoseconds
        // are kept, and null and other values also come back unchanged.
        if (pValue instanceof Date && !(pValue instanceof Timestamp)) {
            return new Timestamp(((Date) pValue).getTime());
        }
        return pValue;
    }
}
