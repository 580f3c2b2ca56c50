/*
 * Binds CLOB text as a character stream; reading and conversion are inherited from the string
 * column.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A CLOB column read and written as one String. It has no length limit.
 */
public class FlexClobDBColumn extends FlexStringDBColumn {

    private static final long serialVersionUID = 1L;

    public FlexClobDBColumn(int pColumnIndex, String pColumnName, int pSqlType, boolean pPrimaryKey, boolean pRequired, int pLength,
            String pAttributeName) {
        super(pColumnIndex, pColumnName, pSqlType, pPrimaryKey, pRequired, pLength, pAttributeName);
    }

    @Override
    protected void bindValue(PreparedStatement pStatement, int pPosition, Object pValue) throws SQLException {
        String value = (String) convert(pValue);
        // The text goes through a Reader with its char count, so "abc" streams 3 characters,
        // rather than being bound with setString.
        pStatement.setCharacterStream(pPosition, new StringReader(value), value.length());
    }
}
