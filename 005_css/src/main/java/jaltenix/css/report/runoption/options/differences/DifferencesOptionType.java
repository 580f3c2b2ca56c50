package jaltenix.css.report.runoption.options.differences;

import jaltenix.css.report.output.manager.strategy.report.comparison.IComparisonBehavior;

/**
 * Enumeration of different comparison output behaviors
 */
public enum DifferencesOptionType
{
  /**
   * Default behavior that will display all field names
   *  when comparing entity data sources
   */
  SHOW_ALL_FIELDS("All Fields Shown", new ShowAllFieldsBehavior()),
  /**
   * Only show comparison fields that do not match
   *  between source and target, will still show all
   *  fields that compare records are identified by
   */
  ONLY_SHOW_DIFFERENCES("Differences Only", new ShowDifferencesOnlyBehavior()),
  /**
   * Only show fields if <b>ANY</b> field in the row does not match
   */
  SHOW_RECORDS_WITH_DIFFERENCES("Records With Differences", new ShowRecordsWithDifferencesBehavior());

  private final String mDisplayName;
  /**
   * Each constant holds one behavior instance for the whole JVM, so mutable state inside it, such
   * as the whitespace flag, is shared by all users of that constant.
   */
  private final IComparisonBehavior mComparisonBehavior;

  DifferencesOptionType(String pDisplayName, IComparisonBehavior pComparisonBehavior)
  {
    mDisplayName = pDisplayName;
    mComparisonBehavior = pComparisonBehavior;
  }

  public String getDisplayName()
  {
    return mDisplayName;
  }

  public IComparisonBehavior getComparisonBehavior()
  {
    return mComparisonBehavior;
  }
}
