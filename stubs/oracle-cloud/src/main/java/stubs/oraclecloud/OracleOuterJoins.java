/*
 * Stand-in for Oracle Cloud, not the product: H2 has no Oracle "(+)" outer join marker, so the
 * stand-in's BI Publisher service rewrites it before running a query. Only the top-level query is
 * rewritten, which covers the flexfield queries the plugin sends: every table whose columns carry
 * "(+)" in a WHERE condition becomes a LEFT JOIN whose ON clause holds those conditions.
 */
package stubs.oraclecloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites a query that carries "(+)" markers into joins that H2 accepts. Tables in FROM that have
 * no marked condition come first, in their listed order, joined by CROSS JOIN. Each marked table
 * then becomes a LEFT JOIN, added once every alias its ON conditions reference is already placed.
 * Unmarked conditions stay in WHERE, and any ORDER BY or GROUP BY tail is kept.
 */
final class OracleOuterJoins {

    private static final Pattern MARKED_COLUMN = Pattern.compile("(\\w+)\\.\\w+\\s*\\(\\+\\)");
    private static final Pattern ALIAS_REFERENCE = Pattern.compile("(\\w+)\\.\\w+");

    private OracleOuterJoins() {
    }

    static String rewrite(String pSql) {
        if (!pSql.contains("(+)")) {
            return pSql;
        }
        int from = topLevel(pSql, "FROM", 0);
        int where = topLevel(pSql, "WHERE", from);
        int end = Math.min(topLevelOrLength(pSql, "ORDER BY", where), topLevelOrLength(pSql, "GROUP BY", where));

        Map<String, String> tables = new LinkedHashMap<>();
        for (String table : split(pSql.substring(from + 4, where), ",")) {
            String[] parts = table.trim().split("\\s+");
            tables.put(parts[parts.length - 1].toLowerCase(), table.trim());
        }
        Map<String, List<String>> joinConditions = new LinkedHashMap<>();
        List<String> conditions = new ArrayList<>();
        for (String condition : split(pSql.substring(where + 5, end), "AND")) {
            Matcher marked = MARKED_COLUMN.matcher(condition);
            if (marked.find()) {
                joinConditions.computeIfAbsent(marked.group(1).toLowerCase(), k -> new ArrayList<>())
                        .add(condition.replaceAll("\\s*\\(\\+\\)", "").trim());
            } else {
                conditions.add(condition.trim());
            }
        }

        List<String> placed = new ArrayList<>();
        StringBuilder joins = new StringBuilder();
        for (Map.Entry<String, String> table : tables.entrySet()) {
            if (!joinConditions.containsKey(table.getKey())) {
                joins.append(placed.isEmpty() ? "" : " CROSS JOIN ").append(table.getValue());
                placed.add(table.getKey());
            }
        }
        // Marked tables whose ON conditions reference each other so that none can go first make
        // the stub throw IllegalArgumentException; Oracle would report a failing query as a
        // SQLException instead.
        while (placed.size() < tables.size()) {
            String next = joinConditions.keySet().stream().filter(alias -> !placed.contains(alias)
                    && references(joinConditions.get(alias)).stream().allMatch(a -> a.equals(alias) || placed.contains(a))).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Outer joins that cannot be ordered: " + pSql));
            joins.append(" LEFT JOIN ").append(tables.get(next)).append(" ON ").append(String.join(" AND ", joinConditions.get(next)));
            placed.add(next);
        }
        return pSql.substring(0, from + 4) + " " + joins + (conditions.isEmpty() ? " " : " WHERE " + String.join(" AND ", conditions) + " ")
                + pSql.substring(end);
    }

    private static List<String> references(List<String> pConditions) {
        List<String> aliases = new ArrayList<>();
        for (String condition : pConditions) {
            Matcher matcher = ALIAS_REFERENCE.matcher(condition.replaceAll("'[^']*'", "''"));
            while (matcher.find()) {
                aliases.add(matcher.group(1).toLowerCase());
            }
        }
        return aliases;
    }

    private static int topLevelOrLength(String pSql, String pKeyword, int pStart) {
        int index = topLevel(pSql, pKeyword, pStart);
        return index < 0 ? pSql.length() : index;
    }

    /** Index of the keyword outside parentheses and quotes, from pStart; -1 when absent. */
    private static int topLevel(String pSql, String pKeyword, int pStart) {
        Pattern keyword = Pattern.compile("(?i)\\b" + pKeyword.replace(" ", "\\s+") + "\\b");
        int depth = 0;
        boolean quoted = false;
        for (int i = pStart; i < pSql.length(); i++) {
            char c = pSql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && keyword.matcher(pSql).region(i, pSql.length()).useTransparentBounds(true).lookingAt()) {
                return i;
            }
        }
        return -1;
    }

    /** Splits at the separator (a comma or a keyword) where it stands outside parentheses and quotes. */
    private static List<String> split(String pText, String pSeparator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        int index;
        while ((index = pSeparator.equals(",") ? pText.indexOf(',', start) : topLevel(pText, pSeparator, start)) >= 0) {
            parts.add(pText.substring(start, index));
            start = index + pSeparator.length();
        }
        parts.add(pText.substring(start));
        return parts;
    }
}
