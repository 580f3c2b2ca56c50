/*
 * Filters report output to records created or last updated within a date window and, optionally,
 * by or not by a given set of users. The constructor turns the raw options into Timestamp bounds,
 * display strings and a quoted user list. Before a primary fetch from a CSSEnvironment, it walks
 * the top-level step and every sub-step, attaching to each a runtime WHERE clause that ORs the
 * step's own created/updated condition with EXISTS conditions for its children. After fetching,
 * the two validators decide per record, including its descendants, whether the record is hidden in
 * the tree.
 */
package jaltenix.css.report.runoption.options.createdupdated;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.AdditionalSql;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.process.sql.SQLBuilder;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serial;
import java.io.Serializable;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class CreatedUpdatedOptions extends OutputRunOption {
  @Serial
  private static final long serialVersionUID = 9117326707148730857L;

  private Timestamp mBeforeDate = null;
  private Timestamp mAfterDate = null;
  private List<String> mUsers = new ArrayList<>();
  /**
   * Never null, because the constructor sets it through Boolean.TRUE.equals, so a missing or
   * non-TRUE option gives false.
   */
  private final Boolean mExcludeUsers;
  /**
   * Each user wrapped in single quotes and joined with commas, so users a and b give 'a','b'. It
   * is set only when users are given and is reused as the legend text.
   */
  private String mUsersListSqlString;
  private String mDisplayBeforeDate;
  private String mDisplayAfterDate;


  public CreatedUpdatedOptions(Map<RunOptionEnum, Serializable> pAllOptions,
      RunOptionContext pContext) {
    super(pAllOptions, pContext);

    //Input values are either a LocalDate (2021-01-01) or LocalDateTime (2021-01-01T12:01:39.419)
    DateTimeFormatter dateTimeFormat = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm");
    DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd-MMM-yyyy");

    // When both the date-time and the date-only option are present, the date-time one wins and the
    // date-only one is ignored.
    Serializable beforeDateTime = pAllOptions.get(RunOptionEnum.UPDATED_BEFORE_SPECIFIC_DATE_TIME);
    Serializable beforeDate = pAllOptions.get(RunOptionEnum.UPDATED_BEFORE_SPECIFIC_DATE);
    if (beforeDateTime != null) {
      // The value must be a String in ISO local date-time form; any other type fails the cast, and
      // bad text makes parse throw.
      LocalDateTime localBeforeDateTime = LocalDateTime.parse((String) beforeDateTime);
      mBeforeDate = Timestamp.valueOf(localBeforeDateTime);
      //Use the given date time exactly.
      mDisplayBeforeDate = localBeforeDateTime.format(dateTimeFormat).toUpperCase();
    } else if (beforeDate != null) {
      LocalDate localBeforeDate = LocalDate.parse((String) beforeDate);
      //Convert date to 23:59:59 for the date range to include the entire date.
      mDisplayBeforeDate = localBeforeDate.format(dateFormat).toUpperCase();
      // The last nanosecond of the day, 23:59:59.999999999, is used so that, with the validator's
      // strict before check, anything stamped earlier on that day still counts.
      mBeforeDate = Timestamp.valueOf(localBeforeDate.atTime(23, 59, 59, 999999999));
    }

    Serializable afterDateTime = pAllOptions.get(
        RunOptionEnum.CREATED_UPDATED_AFTER_SPECIFIC_DATE_TIME);
    Serializable afterDate = pAllOptions.get(RunOptionEnum.CREATED_UPDATED_AFTER_SPECIFIC_DATE);
    if (afterDateTime != null) {
      LocalDateTime localAfterDateTime = LocalDateTime.parse((String) afterDateTime);
      mAfterDate = Timestamp.valueOf(localAfterDateTime);
      //Use the given date time exactly.
      mDisplayAfterDate = localAfterDateTime.format(dateTimeFormat).toUpperCase();
    } else if (afterDate != null) {
      LocalDate localAfterDate = LocalDate.parse((String) afterDate);
      //Convert date to 00:00:00 for the date range to include the entire date.
      mDisplayAfterDate = localAfterDate.format(dateFormat).toUpperCase();
      // Midnight is the lower bound; the validator compares with a strict after, so only times
      // later than 00:00:00.000 pass.
      mAfterDate = Timestamp.valueOf(localAfterDate.atStartOfDay());
    }

    // Unchecked cast of the option value; the list may be null when the option is absent.
    mUsers = (List<String>) pAllOptions.get(RunOptionEnum.CREATED_UPDATED_BY_USER);
    if (FlexCommonUtils.isNotEmpty(mUsers)) {
      List<String> formattedUsers = mUsers.stream()
          .map(val -> String.format("'%s'", val)).toList();
      mUsersListSqlString = FlexCommonUtils.toString(formattedUsers, ",");
    }
    mExcludeUsers = Boolean.TRUE.equals(pAllOptions.get(
        RunOptionEnum.EXCLUDE_CREATED_UPDATED_BY_USERS));
  }

  @Override
  public boolean isValid() {
    // The exclude flag alone does not make the option valid; at least one user or one date bound
    // is needed.
    return FlexCommonUtils.isNotEmpty(mUsers) || mAfterDate != null || mBeforeDate != null;
  }

  @Override
  public List<OutputLegendField> getRunOptionGroupLegendValues() {
    List<OutputLegendField> fields = new ArrayList<>();
    if (mAfterDate != null) {
      fields.add(new OutputLegendField("Created / Updated Since",
          new TextValue(mDisplayAfterDate)));
    }
    if (mBeforeDate != null) {
      fields.add(new OutputLegendField("Last Updated Before", new TextValue(mDisplayBeforeDate)));
    }
    if (FlexCommonUtils.isNotEmpty(mUsers)) {
      fields.add(new OutputLegendField("Created / Last Updated By Specific User",
          new TextValue(mUsersListSqlString)));
      //Exclude field is not applicable unless users list is provided.
      fields.add(
          new OutputLegendField("Exclude Created / Last Updated By Specific User",
              new TextValue(mExcludeUsers ? "Yes" : "No")));
    }
    return fields;
  }

  @Override
  public boolean shouldHideDataCompareRecord(DataRecordMatch pCompareDataRecord,
      ProcessGroupStep pProcessGroupStep) {
    // Records that are null are skipped, and the rest are all checked as primary data. If every
    // record is null, allMatch over the empty stream returns true and the match is hidden.
    return (pCompareDataRecord.getMatchResults().stream().filter(r -> r.record() != null)
        .allMatch(r -> this.shouldHideRecordInTree(r.record(), null, pProcessGroupStep, true)));
  }

  @Override
  public void beforeStepDataSourceFetch(ProcessGroupStep pProcessGroupStep,
           ModuleStepFetchContext pFetchContext, CSSDataSource pDataSource) {

    super.beforeStepDataSourceFetch(pProcessGroupStep, pFetchContext, pDataSource);
    // Only primary fetches against a CSSEnvironment get the extra SQL. Comparison sources keep
    // their full data, which matches shouldHideRecordInTree never hiding them.
    if ((pDataSource instanceof CSSEnvironment) && pFetchContext.isPrimarySource()) {
      //Go through the steps in the process group.
      BaseModuleStep step = pProcessGroupStep.getModuleStep().getBaseTopLevelStepObject();
      //This will modify the passed steps to add runtime overrides for the Where clause.
      modifyStepSql(step, (CSSEnvironment) pDataSource);
    }
  }

  @Override
  public boolean isRecordCreated(DataRecord pDataRecord) {
    // A new validator is built on each call from the current bounds; nothing is cached between
    // records.
    return new RecordCreatedUpdatedWithinDateRangeValidator(mBeforeDate,
        mAfterDate).isRecordCreatedInDateRange(pDataRecord);
  }

  @Override
  public boolean isRecordUpdated(DataRecord pDataRecord) {
    return new RecordCreatedUpdatedWithinDateRangeValidator(mBeforeDate,
        mAfterDate).isRecordUpdatedInDateRange(pDataRecord);
  }

  @Override
  public boolean shouldHideRecordInTree(DataRecord pRecord,
      @Nullable CSSDataSource pDataSource, @Nullable ProcessGroupStep pProcessGroupStep,
      boolean pIsPrimarySource) {
    // When no date bound is set, the date validator returns true, so only the user check decides.
    // When no users are set, the user validator returns true, so the record stays visible.
    if (pIsPrimarySource) {
      boolean createdUpdatedInDateRange = new RecordCreatedUpdatedWithinDateRangeValidator(
          mBeforeDate, mAfterDate).isRecordOrChildrenCreatedUpdatedInDateRange(pRecord);
      //IF is created / updated in date range, check if it was created / updated by correct users
      if (createdUpdatedInDateRange) {
        boolean createdUpdatedByCorrectUsers = new RecordCreatedUpdatedByUsersValidator(mUsers,
            mExcludeUsers)
            .isRecordOrChildrenCreatedUpdatedBySpecificUser(pRecord);
        // The result is inverted because the validator reports a match, while this method reports
        // whether to hide.
        return !createdUpdatedByCorrectUsers;
      } else {
        return true;
      }
    }
    //Never hide if this is a comparison data source.
    return false;
  }

  @Override
  public boolean isRefetchComparisonDataNeeded() {
    return true;
  }

  /**
   * Each step, then each of its sub-steps depth first, gets its own runtime clause. The lambda
   * builds the created/updated condition for whichever child step the generator asks about.
   */
  private void modifyStepSql(BaseModuleStep pStep, CSSEnvironment pEnvironment) {
    //Generate Exists Clauses.
    List<String> childExistsForParentClauses = new ChildExistsClausesGenerator(pStep, pEnvironment,
        (step) -> new CreatedUpdatedClauseGenerator(step, mBeforeDate, mAfterDate, mUsers,
            mExcludeUsers).getCreatedUpdatedClause()).generateChildExistClauses();

    //Updates the runtime overrides for the where clause.
    updateWhereSQLForStep(pStep, childExistsForParentClauses);

    if (FlexCommonUtils.isNotEmpty(pStep.getSubSteps())) {
      for (SubBaseModuleStep child : pStep.getSubSteps()) {
        modifyStepSql(child, pEnvironment);
      }
    }
  }

  private void updateWhereSQLForStep(BaseModuleStep pStep, List<String> existClauses) {
    //Where to add these clauses
    AdditionalSql additionalCreatedUpdatedSql = new AdditionalSql();
    //Where to add the created updated clause.
    SQLBuilder stepSql = new SQLBuilder();
    SQLBuilder createdUpdatedSql = new SQLBuilder();
    // The step's own condition is built from the same bounds, users and exclude flag as the child
    // conditions, so parent and children filter alike.
    String createdUpdatedAndClause = new CreatedUpdatedClauseGenerator(pStep, mBeforeDate,
        mAfterDate, mUsers, mExcludeUsers).getCreatedUpdatedClause();
    //If there are no exists clauses, just add the created/updated and clause to where section.
    if (FlexCommonUtils.isNotEmpty(existClauses)) {
      // The step's own clause goes first, followed by the child EXISTS clauses. A parent row is
      // kept when it matches itself or has any matching child.
      List<String> clauses = new ArrayList<>(List.of(createdUpdatedAndClause));
      clauses.addAll(existClauses);
      //CreatedUpdatedClause OR (Exist Exclauses)
      createdUpdatedSql.whereOr(clauses.toArray(new String[0]));
    } else {
      createdUpdatedSql.where(createdUpdatedAndClause);
    }
    // The combined condition is wrapped by a second builder, and only its WHERE string is stored
    // on the AdditionalSql.
    stepSql.where(createdUpdatedSql.getWhereString());
    additionalCreatedUpdatedSql.setWhere(stepSql.getWhereString());
    // This is added as runtime SQL on the step object itself, so the change is visible to anything
    // that later reads the same step.
    pStep.addRuntimeAdditionalSql(additionalCreatedUpdatedSql);
  }


}
