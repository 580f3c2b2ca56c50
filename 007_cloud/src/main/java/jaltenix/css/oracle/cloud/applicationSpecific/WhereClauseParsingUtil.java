package jaltenix.css.oracle.cloud.applicationSpecific;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Cleans value set where clauses so they can run without the bind values of the screen they were
 * written for.
 */
public final class WhereClauseParsingUtil {

    /**
     * A colon right after another colon or a word character is not a bind, so "x::y" and "a:b" do
     * not count. A "?" always counts.
     */
    private static final Pattern BIND = Pattern.compile("(?<![:\\w]):\\w|\\?");
    private static final Pattern AND = Pattern.compile("(?i)\\s+AND\\s+");
    private static final Pattern BETWEEN = Pattern.compile("(?i)\\s+BETWEEN\\s+");

    private WhereClauseParsingUtil() {
    }

    /**
     * Removes line comments, then drops every top-level AND condition that holds a bind parameter
     * (":name" or "?") outside a quoted literal. A leading WHERE keyword is kept; when no condition
     * is left, "1 = 1" stands in for them. For example "WHERE a = 1 AND b = :P -- x" gives
     * "WHERE a = 1".
     */
    public static String removeParameterizedStatementsFromWhereClause(String pWhere) {
        // Comments become a space so the text on either side does not run together.
        String where = pWhere.replaceAll("--[^\\r\\n]*", " ").trim();
        String keyword = "";
        if (where.toUpperCase().startsWith("WHERE ")) {
            // The keyword keeps its original case, and its six characters include the space.
            keyword = where.substring(0, 6);
            where = where.substring(6);
        }
        List<String> kept = new ArrayList<>();
        for (String condition : splitTopLevelAnd(where)) {
            // Literals are blanked first so a ':' or '?' inside quotes keeps the condition, e.g.
            // "b = 'a?'" stays.
            if (!BIND.matcher(condition.replaceAll("'[^']*'", "''")).find()) {
                kept.add(condition.trim());
            }
        }
        // Kept conditions are joined with a single " AND " whatever spacing or case they had.
        return keyword + (kept.isEmpty() ? "1 = 1" : String.join(" AND ", kept));
    }

    /** Splits at AND keywords that are outside parentheses and quoted literals. */
    private static List<String> splitTopLevelAnd(String pWhere) {
        List<String> conditions = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        // Set after BETWEEN so that the next AND belongs to it. "x BETWEEN 1 AND :P" stays one
        // condition and is dropped whole.
        boolean between = false;
        int start = 0;
        for (int i = 0; i < pWhere.length(); i++) {
            char c = pWhere.charAt(i);
            // A doubled quote toggles twice, so escaped quotes leave the state unchanged.
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && Character.isWhitespace(c)) {
                // Both patterns require leading whitespace, so they are tried only from a
                // whitespace position, anchored there by lookingAt.
                var matcher = AND.matcher(pWhere).region(i, pWhere.length());
                var betweenMatcher = BETWEEN.matcher(pWhere).region(i, pWhere.length());
                if (betweenMatcher.lookingAt()) {
                    between = true;
                    // One before the keyword's end, so the loop increment lands on the first
                    // character after it.
                    i = betweenMatcher.end() - 1;
                } else if (matcher.lookingAt()) {
                    if (!between) {
                        conditions.add(pWhere.substring(start, i));
                        start = matcher.end();
                    }
                    between = false;
                    i = matcher.end() - 1;
                }
            }
        }
        // The rest after the last AND is always added. An empty clause gives one empty condition,
        // so the result is empty, not "1 = 1".
        conditions.add(pWhere.substring(start));
        return conditions;
    }
}
