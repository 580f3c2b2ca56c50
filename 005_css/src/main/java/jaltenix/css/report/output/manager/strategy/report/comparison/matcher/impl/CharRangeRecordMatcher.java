package jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Matches when either boundary of the record's range lies strictly inside the other record's
 * range, by string order.
 */
public class CharRangeRecordMatcher extends DataRecordRangeMatcher<String> {
   @Override
   protected boolean matches(Pair<String, String> pRecordToMatchRange, Pair<String, String> pOtherRecord) {
      // If either the start or end range is a match of the other range's boundaries
      if (pRecordToMatchRange.getLeft() != null
            && (pOtherRecord.getLeft() == null || pRecordToMatchRange.getLeft().compareTo(pOtherRecord.getLeft()) > 0)
            && (pOtherRecord.getRight() == null || pRecordToMatchRange.getLeft().compareTo(pOtherRecord.getRight()) < 0)) {
         // Equal boundaries do not count: "b" against range "b".."d" fails this test.
         return true;
      }
      // A null boundary on the other record leaves that side of its range open.
      return pRecordToMatchRange.getRight() != null
            && (pOtherRecord.getLeft() == null || pRecordToMatchRange.getRight().compareTo(pOtherRecord.getLeft()) > 0)
            && (pOtherRecord.getRight() == null || pRecordToMatchRange.getRight().compareTo(pOtherRecord.getRight()) < 0);
   }

   @Override
   protected String getRangeStartKeyIdentifier() {
      return "RCR1";
   }

   @Override
   protected String getRangeEndKeyIdentifier() {
      return "RCR2";
   }
}
