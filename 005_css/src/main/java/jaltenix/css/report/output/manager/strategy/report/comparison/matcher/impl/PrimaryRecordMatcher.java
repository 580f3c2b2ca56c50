/*
 * Matches on fields marked C; missing markers or values leave candidates unfiltered.
 */
package jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl;

public class PrimaryRecordMatcher extends DataRecordKeyMatcher {
   public static final String COMPARISON_KEY_ID = "C";

   @Override
   protected String getKeyIdentifier() {
      return COMPARISON_KEY_ID;
   }
}
