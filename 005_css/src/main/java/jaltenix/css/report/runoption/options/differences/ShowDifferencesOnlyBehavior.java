package jaltenix.css.report.runoption.options.differences;

import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.report.output.manager.strategy.report.comparison.IComparisonBehavior;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordDiff;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Only show comparison fields that do not match
 *  between source and target, will still show all
 *  fields that compare records are identified by
 */
public class ShowDifferencesOnlyBehavior implements IComparisonBehavior
{
  /**
   * If <code>true</code>, whitespace-only differences are treated as no difference
   */
  private boolean mExcludeWhitespaceDifferences = false;

  /**
   * {@inheritDoc}
   * <br/><br/>
   * <b>Note:</b> This record will be hidden and not counted for totals only if all compare fields are the same
   *  and all child records and all of their child records, etc also should be hidden
   * <p>
   *   <b>e.g.</b> This method will return <code>false</code> if the following conditions are met.
   * <ul>
   *   <li>All source values for all steps match for this compare record</li>
   *   <li>At least one child key step for this compare record has one or more records found in multiple steps and each step is not all the same</li>
   * </ul>
   * </p>
   * @return {@inheritDoc}
   */
  @Override
  public boolean shouldHideRecord(DataRecordMatch pCompareDataRecord, Predicate<DataRecordMatch> pChildShouldHide)
  {
    // Hidden only when every diff has no difference and every child in every child step is also
    // hidden. A record with no diffs and no children is hidden, since allMatch on an empty stream
    // is true.
    return pCompareDataRecord.getDiffResults().values()
      .stream()
      .allMatch(this::hasNoDifference)
      && pCompareDataRecord.getChildMatches().values().stream().allMatch(childStepRecords -> childStepRecords.stream().allMatch(pChildShouldHide));
  }

  /**
   * {@inheritDoc}
   * @return {@inheritDoc}, <code>true</code> for non-history, non-identifying fields that match for all sources OR whose diff is whitespace-only while {@link #mExcludeWhitespaceDifferences} is true
   */
  @Override
  public boolean shouldHideRecordField(ModuleStepField pFieldDef, @Nullable DataRecordDiff.FieldDiffResult pCompareField, DataRecordMatch pCompareRecord)
  {
    // A null diff means the field matched in all sources.
    boolean hasNoDifferences = hasNoDifference(pCompareField);
    boolean notIdentifyingField = FlexCommonUtils.isEmpty(pFieldDef.getIdentifying());
    // History fields and identifying fields stay visible even when they match, so the row can
    // still be recognised.
    return !pFieldDef.isHistoryField() && hasNoDifferences && notIdentifyingField;
  }

  private boolean hasNoDifference(DataRecordDiff.FieldDiffResult pDiffResult)
  {
    // Because && binds tighter than ||, this means null, or a whitespace-only diff while exclusion
    // is on. Any other diff type always counts as a difference.
    return pDiffResult == null || DataRecordDiff.FieldDiffType.WHITESPACE_DIFF == pDiffResult.type() && mExcludeWhitespaceDifferences;
  }

  /**
   * If true, will not make fields with whitespace-differences as having a difference only. These would cause the row
   *  to have differences if not excluded with this flag
   * @param pExcludeWhiteSpaceDifferences whether whitespace-only differences are ignored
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
