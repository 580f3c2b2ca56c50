/*
 * Oracle dialect of the SQL adapter: booleans are the character literals 'Y' and 'N', and date
 * select expressions are wrapped in to_char with a YYYY-MM-DD HH24:MI:SS format.
 */
package jaltenix.css.report.process.sql.adapter;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class OracleSQLAdapter implements ISQLAdapter {
  @Override
  public String getBooleanTruthyValue() {
    return "'Y'";
  }

  @Override
  public String getBooleanFalsyValue() {
    return "'N'";
  }

  @Override
  public String getDateSelectValue(String pSelectString) {
    if (!isValidDateSelectValue(pSelectString)) {
      return pSelectString;
    }
    return String.format("to_char(%s,'YYYY-MM-DD HH24:MI:SS')", pSelectString);
  }

  /**
   * Skips empty expressions, ones already containing to_char, and the literals '0' and '1'.
   */
  private boolean isValidDateSelectValue(final String pSelectString) {
    return FlexCommonUtils.isNotEmpty(pSelectString)
        && !pSelectString.contains("to_char")
        && !pSelectString.equals("'0'")
        && !pSelectString.equals("'1'");
  }
}
