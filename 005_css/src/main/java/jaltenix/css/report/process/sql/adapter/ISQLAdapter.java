/*
 * Produces SQL text fragments for report queries: null, comparison, set, range and pattern
 * conditions on a field, plus a hook for date select expressions. Implementations must supply the
 * two boolean literals, and every other method is a default that an implementation may override.
 * Field names and plain values are pasted in as given, so callers pass them already quoted where
 * needed.
 */
package jaltenix.css.report.process.sql.adapter;

import java.util.List;

public interface ISQLAdapter {
  String getBooleanTruthyValue();
  String getBooleanFalsyValue();
  /**
   * The default returns the select expression unchanged, and OracleSQLAdapter overrides it to
   * format dates.
   */
  default String getDateSelectValue(String pSelectString) {
    return pSelectString;
  }
  default String lowercaseField(final String pField) {
    return String.format("lower(%s)", pField);
  }
  default String getEmptyWhereClause(final String pField) {
    return String.format("%s is null", pField);
  }
  default String getNotEmptyWhereClause(final String pField) {
    return String.format("%s is not null", pField);
  }
  default String getEqualsWhereClause(final String pField, final String pValue) {
    return String.format("%s = %s", pField, pValue);
  }
  default String getNotEqualsWhereClause(final String pField, final String pValue) {
    return String.format("%s <> %s", pField, pValue);
  }
  /**
   * Values are joined with commas and no quoting, so f with ["1","2"] gives f in (1,2), and an
   * empty list gives f in ().
   */
  default String getInWhereClause(final String pField, final List<String> pValues) {
    return String.format("%s in (%s)", pField, String.join(",", pValues));
  }
  default String getNotInWhereClause(final String pField, final List<String> pValues) {
    return String.format("%s not in (%s)", pField, String.join(",", pValues));
  }
  default String getBetweenWhereClause(final String pField, final String pLowerBound, final String pUpperBound) {
    return String.format("%s between %s and %s", pField, pLowerBound, pUpperBound);
  }
  default String getStartsWithWhereClause(final String pField, final String pValue) {
    // The like-based methods quote the value themselves, doubling each single quote and adding %
    // wildcards, where %% in the format is a literal percent. Example: name and O'Neil give name
    // like 'O''Neil%'. A null value becomes the text null.
    return String.format("%s like '%s%%'", pField, String.valueOf(pValue).replace("'", "''"));
  }
  default String getEndsWithWhereClause(final String pField, final String pValue) {
    return String.format("%s like '%%%s'", pField, String.valueOf(pValue).replace("'", "''"));
  }
  default String getIncludesWhereClause(final String pField, final String pValue) {
    return String.format("%s like '%%%s%%'", pField, String.valueOf(pValue).replace("'", "''"));
  }
  default String getDoesNotStartWithWhereClause(final String pField, final String pValue) {
    return String.format("%s not like '%s%%'", pField, String.valueOf(pValue).replace("'", "''"));
  }
  default String getDoesNotEndWithWhereClause(final String pField, final String pValue) {
    return String.format("%s not like '%%%s'", pField, String.valueOf(pValue).replace("'", "''"));
  }
  default String getDoesNotIncludesWhereClause(final String pField, final String pValue) {
    return String.format("%s not like '%%%s%%'", pField, String.valueOf(pValue).replace("'", "''"));
  }
}
