/*
 * Compares integer ranges marked RAR1 and RAR2: a candidate matches when either target boundary
 * lies strictly inside its range, and a null candidate boundary counts as open.
 */
package jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl;

import org.apache.commons.lang3.tuple.Pair;

public class NumRangeRecordMatcher extends DataRecordRangeMatcher<Integer> {
   @Override
   protected boolean matches(Pair<Integer, Integer> pRecordToMatchRange, Pair<Integer, Integer> pOtherRecord) {
      // If either the start or end range is a match of the other range's boundaries
      if (pRecordToMatchRange.getLeft() != null
            && (pOtherRecord.getLeft() == null || pRecordToMatchRange.getLeft() > pOtherRecord.getLeft())
            && (pOtherRecord.getRight() == null || pRecordToMatchRange.getLeft() < pOtherRecord.getRight())) {
         // Target [12, 30] against candidate [10, 15]: 12 > 10 and 12 < 15, so it matches here.
         return true;
      }
      // The tests are strict: target [15, 30] against [10, 15] fails both checks, because shared
      // boundaries don't count.
      return pRecordToMatchRange.getRight() != null
            && (pOtherRecord.getLeft() == null || pRecordToMatchRange.getRight() > pOtherRecord.getLeft())
            && (pOtherRecord.getRight() == null || pRecordToMatchRange.getRight() < pOtherRecord.getRight());
   }

   @Override
   protected String getRangeStartKeyIdentifier() {
      return "RAR1";
   }

   @Override
   protected String getRangeEndKeyIdentifier() {
      return "RAR2";
   }
}
