/*
 * Maps a string column: values are read with getString and written with setString after convert
 * turns them into text.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A VARCHAR or CHAR column read and written as String.
 */
public class FlexStringDBColumn extends FlexDBColumn {

    private static final long serialVersionUID = 1L;

    public FlexStringDBColumn(int pColumnIndex, String pColumnName, int pSqlType, boolean pPrimaryKey, boolean pRequired, int pLength,
            String pAttributeName) {
        super(pColumnIndex, pColumnName, pSqlType, pPrimaryKey, pRequired, pLength, pAttributeName);
    }

    public FlexStringDBColumn(int pColumnIndex, String pColumnName, int pSqlType, String pAttributeName) {
        super(pColumnIndex, pColumnName, pSqlType, pAttributeName);
    }

    @Override
    public Class<?> getValueClass() {
        return String.class;
    }

    @Override
    public Object read(ResultSet pResultSet, int pPosition) throws SQLException {
        // Yields null for SQL NULL, as getString does.
        return pResultSet.getString(pPosition);
    }

    @Override
    protected void bindValue(PreparedStatement pStatement, int pPosition, Object pValue) throws SQLException {
        // Going through convert lets any object, enums included, be bound here without a cast
        // failure.
        pStatement.setString(pPosition, (String) convert(pValue));
    }

    @Override
    public Object convert(Object pValue) {
        // An enum is stored by name() rather than toString(), so a constant ACTIVE is written as
        // "ACTIVE" even if its toString is overridden; null stays null, and any other object is
        // written as its toString().
        if (pValue instanceof Enum) {
            return ((Enum<?>) pValue).name();
        }
        return pValue == null ? null : pValue.toString();
    }
}
