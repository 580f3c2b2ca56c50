package jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl;

/**
 * Matches records whose "AC" comparison fields join to the same value as the record to match.
 */
public class AlternateRecordMatcher extends DataRecordKeyMatcher {
   @Override
   protected String getKeyIdentifier() {
      return "AC";
   }

   @Override
   protected boolean isTerminatingComparison() {
      // No matches are returned when "AC" keys or values are missing
      return true;
   }
}
