package jaltenix.core.dataaccess.exceptions;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * A database constraint violation whose constraint name is registered. The constraint name is the
 * message code, so each registered constraint can have its own text in a message bundle.
 */
public class FlexConstraintViolationException extends FlexAPIException {

    private static final long serialVersionUID = 1L;

    /**
     * Copy-on-write because codes are registered rarely but read on every database failure without
     * locking.
     */
    private static final List<String> sConstraintCodes = new CopyOnWriteArrayList<>();

    public FlexConstraintViolationException(String pConstraintCode, Throwable pCause) {
        super(pCause, pConstraintCode);
    }

    public static void registerConstraintCodes(List<String> pConstraintCodes) {
        for (String code : pConstraintCodes) {
            // A code registered twice is kept once, in its first position.
            if (!sConstraintCodes.contains(code)) {
                sConstraintCodes.add(code);
            }
        }
    }

    /**
     * Returns the exception for the registered constraint named in the database error text (Oracle
     * writes "(CSS.PLUGIN_UK1)", H2 the index built for it), or null when none is named.
     */
    public static FlexConstraintViolationException fromSQLException(SQLException pException) {
        // String.valueOf turns a null message into "null". Upper-casing both sides makes the match
        // ignore case.
        String text = String.valueOf(pException.getMessage()).toUpperCase(Locale.ROOT);
        // Codes are tried in registration order, and the first match wins.
        for (String code : sConstraintCodes) {
            // No letter, digit or underscore may precede the code, and no letter or digit may
            // follow it. An underscore may follow, so an index name built from the code still
            // matches. Example: PLUGIN_UK1 matches "CSS.PLUGIN_UK1)" and "PLUGIN_UK1_INDEX_8", but
            // not "PLUGIN_UK10". Pattern.quote makes the code literal.
            if (Pattern.compile("(?<![A-Z0-9_])" + Pattern.quote(code.toUpperCase(Locale.ROOT)) + "(?![A-Z0-9])").matcher(text).find()) {
                return new FlexConstraintViolationException(code, pException);
            }
        }
        return null;
    }
}
