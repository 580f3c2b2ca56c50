/*
 * Matches on fields marked SC; absent markers or values filter nothing.
 */
package jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl;

public class SecondaryRecordMatcher extends DataRecordKeyMatcher {
   @Override
   protected String getKeyIdentifier() {
      return "SC";
   }
}
