/*
 * Matches on fields marked TC; absent markers or values filter nothing.
 */
package jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl;

public class TertiaryRecordMatcher extends DataRecordKeyMatcher {
   @Override
   protected String getKeyIdentifier() {
      return "TC";
   }
}
