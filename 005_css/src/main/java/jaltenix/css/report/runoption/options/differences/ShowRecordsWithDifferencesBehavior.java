package jaltenix.css.report.runoption.options.differences;

import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.report.output.manager.strategy.report.comparison.IComparisonBehavior;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordDiff;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Only show fields if <b>ANY</b> field in the row does not match
 */
public class ShowRecordsWithDifferencesBehavior implements IComparisonBehavior
{
  /**
   * If <code>true</code>, whitespace-only differences are treated as no difference
   */
  private boolean mExcludeWhitespaceDifferences = false;

  /**
   * {@inheritDoc}
   * <br/><br/>
   * <b>Note:</b> This record will be hidden and not counted for totals if all the following are met:
   * <ul>
   *   <li>All compare row values for each step match each other</li>
   *   <li>All of the child values for this record and all of their child values, etc match all other child values</li>
   * </ul>
   * @param pCompareDataRecord {@inheritDoc}
   * @param pChildShouldHide {@inheritDoc}
   * @return <code>true</code> if all compare row values for each step match each other and all of the child values for this record and all of their child values, etc all match all other child values, <code>false</code> otherwise
   */
  @Override
  public boolean shouldHideRecord(DataRecordMatch pCompareDataRecord, Predicate<DataRecordMatch> pChildShouldHide)
  {
    // Same hide rule as differences-only: diffs are null or ignored whitespace, and all
    // descendants are hidden. Empty diff and child maps count as hidden.
    return pCompareDataRecord.getDiffResults().values().stream().allMatch(d -> d == null || DataRecordDiff.FieldDiffType.WHITESPACE_DIFF == d.type() && mExcludeWhitespaceDifferences)
      && pCompareDataRecord.getChildMatches().values().stream().allMatch(childStepRecords -> childStepRecords.stream().allMatch(pChildShouldHide));
  }

  /**
   * If the row has no differences, then all non-identifying fields will be hidden, identifying fields are shown
   * If the row has differences, then all fields will be shown
   * @return {@inheritDoc}
   */
  @Override
  public boolean shouldHideRecordField(ModuleStepField pFieldDef, @Nullable DataRecordDiff.FieldDiffResult pCompareField, DataRecordMatch pCompareRecord)
  {
    // The row-level flag comes from the match, not from mExcludeWhitespaceDifferences, so
    // whitespace handling here depends on how that flag was computed.
    if(!pCompareRecord.hasRecordDifference())
    {
      // On a matching row only identifying fields stay visible; a field counts as identifying when
      // getIdentifying is non-empty.
      return FlexCommonUtils.isEmpty(pFieldDef.getIdentifying());
    }
    return false;
  }

  /**
   * If true, will not make this comparison fail when there are white-space difference in fields
   * @param pExcludeWhiteSpaceDifferences whitespace-only differences
   * @return this instance of the behavior for chaining
   */
  @Override
  public IComparisonBehavior withExcludeWhiteSpaceDifferences(boolean pExcludeWhiteSpaceDifferences)
  {
    // This sets state on the shared enum-held instance, so the last caller's value wins.
    mExcludeWhitespaceDifferences = pExcludeWhiteSpaceDifferences;
    return this;
  }
}
