package jaltenix.css.report.runoption.options.differences;

import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.ff.common.core.enums.DataTypeEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Excludes added data found in the second source for data comparisons
 */
public class ExcludeDataInSecondSourceOnlyOption extends OutputRunOption
{
  private static final long serialVersionUID = 1006975880946907043L;

  private final boolean mExcludeSecondSourceOnly;

  public ExcludeDataInSecondSourceOnlyOption(Map<RunOptionEnum, Serializable> pAllOptions, RunOptionContext pContext)
  {
    super(pAllOptions, pContext);
    mExcludeSecondSourceOnly = Boolean.TRUE.equals(pAllOptions.get(RunOptionEnum.EXCLUDE_DATA_IN_SECOND_SOURCE_ONLY));
  }

  /**
   * Valid on data compare reports only
   * @return <code>true</code> for {@link CSSRunTypeEnum#COMPARE_ENVIRONMENT} or {@link CSSRunTypeEnum#COMPARE_ENTITY} runs.
   */
  @Override
  public boolean isValid()
  {
    // Any other run type, including a null run type, makes this option invalid.
    List<CSSRunTypeEnum> validRunTypes = List.of(CSSRunTypeEnum.COMPARE_ENVIRONMENT, CSSRunTypeEnum.COMPARE_ENTITY);
    return validRunTypes.contains(getContext().runType());
  }

  @Override
  public List<OutputLegendField> getRunOptionGroupLegendValues()
  {
    return List.of(
      new OutputLegendField(RunOptionEnum.EXCLUDE_DATA_IN_SECOND_SOURCE_ONLY.getDisplayName(), new TextValue(mExcludeSecondSourceOnly ? "Yes" : "No"))
    );
  }

  /**
   * If enabled, hide this record if it has no record in the first source
   *  but has a record in at least one of the following sources.
   * When the first source has the record and it is marked for deletion, the first source result
   *  is cleared and <code>false</code> is returned.
   * @param pCompareDataRecord compare data record to determine if it should be hidden for this option
   * @param pProcessGroupStep {@inheritDoc}
   * @return <code>true</code> only if option is enabled and this data record is missing from the <b>FIRST</b> source and found in a later source.
   */
  @Override
  public boolean shouldHideDataCompareRecord(DataRecordMatch pCompareDataRecord, ProcessGroupStep pProcessGroupStep)
  {
    if(!mExcludeSecondSourceOnly)
    {
      return false;
    }
    List<DataRecordMatch.DataRecordMatchResult> results = pCompareDataRecord.getMatchResults();
    if(results.isEmpty())
    {
      return false;
    }
    // if first source record is null, the record only exists in later sources,
    //  so hide it when any later source has it
    if(results.get(0).record() == null)
    {
      // The first result stands for the first source. A row with nothing in any source is not
      // hidden, and neither is a row with only one result.
      return results.stream().skip(1).anyMatch(mr -> mr.record() != null);
    }
    else
    {
      DataRecord firstSourceRecord = results.get(0).record();
      DataRecord.DataRecordField markedForDeletionField = firstSourceRecord.getRecordField("CSS_MARK_FOR_DELETION");
      // The marker field is read as text and parsed; a missing field or a value that does not
      // parse to true leaves the record as it is.
      if(markedForDeletionField != null && Boolean.TRUE.equals(DataTypeEnum.Boolean.fromString(markedForDeletionField.getStringValue())))
      {
        // clear the first source result when its record is marked for deletion
        DataRecordMatch.DataRecordMatchResult firstSourceResult = results.get(0);
        // This changes the match in place as a side effect of a visibility check, so the record
        // then looks absent from the first source to later steps even though this call returns
        // false.
        pCompareDataRecord.putResult(firstSourceResult.source(), null);
      }
      return false;
    }
  }
}
