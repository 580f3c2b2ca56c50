package jaltenix.css.report.runoption.options.differences;

import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.report.output.manager.strategy.report.comparison.IComparisonBehavior;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordDiff;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;

import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Default behavior that will always display all field names
 *  when comparing entity data sources
 */
public class ShowAllFieldsBehavior implements IComparisonBehavior
{
  /**
   * {@inheritDoc}
   * @return always <code>false</code> to make sure all records are shown
   */
  @Override
  public boolean shouldHideRecord(DataRecordMatch pCompareDataRecord, Predicate<DataRecordMatch> pChildShouldHide)
  {
    // Child records are never consulted, so nothing in the tree is hidden by this behavior.
    return false;
  }

  /**
   * {@inheritDoc}
   * @return always <code>false</code> to make sure all fields are shown
   */
  @Override
  public boolean shouldHideRecordField(ModuleStepField pFieldDef, @Nullable DataRecordDiff.FieldDiffResult pCompareField, DataRecordMatch pCompareRecord)
  {
    return false;
  }

  /**
   * Only used for {@link ShowDifferencesOnlyBehavior} and {@link ShowRecordsWithDifferencesBehavior}
   * @param pExcludeWhiteSpaceDifferences not used in {@link ShowAllFieldsBehavior}
   * @return this instance for method chaining
   */
  @Override
  public IComparisonBehavior withExcludeWhiteSpaceDifferences(boolean pExcludeWhiteSpaceDifferences)
  {
    // The flag is ignored because this behavior never hides anything, so whitespace differences
    // cannot change the result.
    return this;
  }
}
