package jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Matches on identical bounds, or when either boundary of the record falls within the other range,
 * ends inclusive.
 */
public class DateRangeRecordMatcher extends DataRecordRangeMatcher<Date> {
   @Override
   protected boolean matches(Pair<Date, Date> pRecordToMatchRange, Pair<Date, Date> pOtherRecord) {
      // If either the start or end range is a match of the other range's boundaries
      // If the start date equals the other start date and the end date equals the other end date
      Date recordStart = pRecordToMatchRange.getLeft();
      Date recordEnd = pRecordToMatchRange.getRight();
      // Also true when both ranges have null start and end.
      if (FlexCommonUtils.areEqual(recordStart, pOtherRecord.getLeft())
            && FlexCommonUtils.areEqual(recordEnd, pOtherRecord.getRight())) {
         return true;
      }

      if (recordStart != null) {
         if (isDateAfterOrEqual(recordStart, pOtherRecord.getLeft())
               && isDateBeforeOrEqual(recordStart, pOtherRecord.getRight())) {
            return true;
         }
      }
      return recordEnd != null && isDateAfterOrEqual(recordEnd, pOtherRecord.getLeft()) && isDateBeforeOrEqual(recordEnd, pOtherRecord.getRight());
   }

   private boolean isDateAfterOrEqual(@Nonnull Date pDate,
                                      @Nullable Date pTarget) {
      if (pTarget == null) {
         // A null other start leaves the range open below.
         return true; // if no left end, then everything on the left is within the range
      }

      return pDate.after(pTarget) || pDate.equals(pTarget);
   }

   private boolean isDateBeforeOrEqual(@Nonnull Date pDate,
                                       @Nullable Date pTarget) {
      if (pTarget == null) {
         // A null other end leaves the range open above.
         return true; // if no right end, then everything on the right is within the range
      }

      return pDate.before(pTarget) || pDate.equals(pTarget);
   }

   @Override
   protected String getRangeStartKeyIdentifier() {
      return "RDR1";
   }

   @Override
   protected String getRangeEndKeyIdentifier() {
      return "RDR2";
   }
}
