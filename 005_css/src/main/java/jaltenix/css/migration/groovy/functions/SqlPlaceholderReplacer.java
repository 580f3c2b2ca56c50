package jaltenix.css.migration.groovy.functions;

import jaltenix.css.core.util.CoreUtils;

/**
 * Puts parameter values into the {@code ?} placeholders of a SQL text, in order. Text values are
 * quoted as SQL literals, numbers are written as they are, null becomes NULL. A {@code ?} inside a
 * quoted literal is not a placeholder.
 */
public class SqlPlaceholderReplacer {

    public String replacePlaceholders(String pSql, Object... pParams) {
        // A null varargs array means no parameters.
        Object[] params = pParams == null ? new Object[0] : pParams;
        StringBuilder sql = new StringBuilder(pSql.length());
        boolean inLiteral = false;
        int next = 0;

        for (char c : pSql.toCharArray()) {
            // Every quote toggles the state. So in 'it''s ?' the doubled quote leaves and
            // re-enters the literal, and that ? stays text.
            if (c == '\'') {
                inLiteral = !inLiteral;
            }
            if (c != '?' || inLiteral) {
                sql.append(c);
                continue;
            }
            // Too few values fail at the first placeholder that has no value.
            if (next >= params.length) {
                throw new IllegalArgumentException(String.format("SQL has more placeholders than the %d parameters given: %s", params.length, pSql));
            }
            sql.append(toSqlValue(params[next++]));
        }

        // Leftover values fail too, so the placeholder count and the value count must match
        // exactly.
        if (next != params.length) {
            throw new IllegalArgumentException(String.format("SQL has %d placeholders but %d parameters were given: %s", next, params.length, pSql));
        }
        return sql.toString();
    }

    private static String toSqlValue(Object pValue) {
        if (pValue == null) {
            return "NULL";
        }
        if (pValue instanceof Number) {
            // Numbers go in unquoted through toString, for example 1.5 becomes 1.5.
            return pValue.toString();
        }
        return CoreUtils.safeQuoteSqlParameter(pValue);
    }
}
