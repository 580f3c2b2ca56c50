package jaltenix.css.report.runoption.options.differences;

import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.manager.OutputDocumentManager;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.output.manager.strategy.report.comparison.ComparisonStrategy;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Run option that handles the logic for displaying output for
 *  differences between data sources when comparing results
 */
public class DifferencesOption extends OutputRunOption
{
  private static final long serialVersionUID = -641704090686094089L;

  private DifferencesOptionType mDifferenceType;
  /**
   * This option only applies if {@link DifferencesOptionType} is set but is of any type other than {@link DifferencesOptionType#SHOW_ALL_FIELDS}
   * If set to <code>true</code>, whitespace differences will be ignored
   */
  private final boolean mExcludeWhiteSpaceDifferences;

  public DifferencesOption(Map<RunOptionEnum, Serializable> pAllOptions, RunOptionContext pContext)
  {
    super(pAllOptions, pContext);

    Serializable value = pAllOptions.get(RunOptionEnum.DIFFERENCE_OPTION);
    if(value != null)
    {
      // valueOf throws IllegalArgumentException when the stored value's text is not exactly one of
      // the enum constant names; a missing value leaves the type null and the option invalid.
      mDifferenceType = DifferencesOptionType.valueOf(value.toString());
    }
    // Only a stored Boolean.TRUE enables this; a null or a String "true" both leave it false.
    mExcludeWhiteSpaceDifferences = Boolean.TRUE.equals(pAllOptions.get(RunOptionEnum.EXCLUDE_WHITE_SPACE_DIFFERENCE));
  }

  /**
   * If difference option is set, then get the comparison strategy
   *  from the manager and update the comparison types so that the
   *  result iterator handles the display correctly
   * @param pManagers managers to update comparison strategies
   */
  @Override
  public void modifyOutputManagers(List<OutputDocumentManager<?>> pManagers)
  {
    // With no difference type selected, comparison strategies are left untouched.
    if(mDifferenceType == null)
    {
      return;
    }
    pManagers.forEach(manager ->
    {
      OutputStrategy outputStrategy = manager.getOutputStrategy();
      if(outputStrategy instanceof ComparisonStrategy compareStrat)
      {
        // The behavior comes from a shared enum constant, so setting the whitespace flag here
        // changes it for every manager and every later run that uses the same type.
        compareStrat.setDifferenceOptionType(this.mDifferenceType.getComparisonBehavior().withExcludeWhiteSpaceDifferences(mExcludeWhiteSpaceDifferences));
        compareStrat.setExcludeWhitespaceDifference(mExcludeWhiteSpaceDifferences);
      }
    });
  }

  /**
   * If difference option is set, then this run option is valid
   * @return <code>true</code> if {@link #mDifferenceType} is set
   */
  @Override
  public boolean isValid()
  {
    return mDifferenceType != null;
  }

  /**
   * Display the difference option selected and whether to exclude white-space differences
   * @return text legend items showing options selected
   */
  @Override
  public List<OutputLegendField> getRunOptionGroupLegendValues()
  {
    // mDifferenceType must be non-null here, which holds only when isValid returned true before
    // this is called.
    return List.of(
      new OutputLegendField("Difference Option", new TextValue(mDifferenceType.getDisplayName())),
      new OutputLegendField("Exclude Whitespace Differences", new TextValue(mExcludeWhiteSpaceDifferences ? "Yes" : "No"))
    );
  }
}
