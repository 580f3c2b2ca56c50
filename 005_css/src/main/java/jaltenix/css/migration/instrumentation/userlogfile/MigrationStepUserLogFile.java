/*
 * Writes a per-step HTML user log while a migration step runs, driven by the instrumentation
 * hooks. beforeMigrateStepObject creates the document and writes the legend and the step title.
 * Each record then gets a header line, and after migration its skip notice, warnings and errors,
 * indented by its depth in the parent chain. afterMigrateStepObject writes the summary and
 * additional detail sections and closes the document, while a MigrationStepUserLogStatistics
 * object receives every record and upload event for counting.
 */
package jaltenix.css.migration.instrumentation.userlogfile;

import jaltenix.css.core.common.ProcessStatusEnum;
import jaltenix.css.core.common.StatusResult;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationStepObjectResult;
import jaltenix.css.migration.MigrationUploadResponseObject;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.MigrationLevelTreeBuilder;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.report.orchestration.UserOutputConfiguration;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.html.HTMLOutputDocument;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.util.List;

public class MigrationStepUserLogFile implements IMigrationStepInstrumentation
{
  /**
   * Null until initializeFile runs, so the record and finalize hooks need beforeMigrateStepObject
   * to have been called first, or they throw NullPointerException.
   */
  private HTMLOutputDocument mOutputDocument;
  private final OutputConfiguration mOutputConfiguration;
  private final MigrationExecutionContext mContext;
  private final MigrationStep mStep;
  private final MigrationObject mMigrationObject;
  private final MigrationStepUserLogStatistics mStatistics;

  public MigrationStepUserLogFile(MigrationExecutionContext pContext, MigrationStep pStep,
      MigrationObject pMigrationObject, boolean pDisplayRecordStatusCounts, int pTotalTopParentRecordCount)
  {
    mContext = pContext;
    mStep = pStep;
    mMigrationObject = pMigrationObject;
    mOutputConfiguration = new UserOutputConfiguration(pContext.getRunOptions());
    mStatistics = new MigrationStepUserLogStatistics(pDisplayRecordStatusCounts, pTotalTopParentRecordCount);
  }

  protected void initializeFile()
  {
    // The entity name is included only when present, giving either "<migration>-<entity> - User
    // Log.html" or "<migration> - User Log.html" in the run's output directory.
    String fileName = FlexCommonUtils.isNotEmpty(mStep.getEntityName())
        ? String.format("%s-%s - User Log.html", mMigrationObject.getName(), mStep.getEntityName())
        : String.format("%s - User Log.html", mMigrationObject.getName());

    mOutputDocument = new HTMLOutputDocument(new File(mContext.getOutputDirectory(), fileName));
    mOutputDocument.initializeDocument(mOutputConfiguration);

    writeLegend();

    writeStepTitle();
  }

  protected void finalizeFile()
  {
    writeMigrationSummarySection();

    writeAdditionalDetailsSection();

    mOutputDocument.finalizeDocument();
  }

  protected void writeRecordDetails(MigrationStepType.RecordTreeContext pRecord, int pLevelOfIndent,
      MigrationLevelTreeBuilder.MigrationLevelTree pLevel)
  {
    // Header indentation equals the number of parent records, so a top-level record starts at zero
    // and each child sits one step further in.
    mOutputDocument.writeParagraph(
        new TextValue(pRecord.record()
            .getStep()
            .getName(),
            TextStyle.builder()
                .withBold(true)
                .withIndentation(pLevelOfIndent)
                .build()),
        new TextValue(" - "),
        new TextValue(pRecord.record()
            .getRecordDisplayIdentifier()));

    // check if the metadata flag is present for the current import action
    LevelAction metadataAction = pLevel.getNode()
        .getLevelActions()
        .stream()
        .filter(
            l -> FlexCommonUtils
            .isNotEmpty(l.getActions()) && l.getActions().contains(pRecord.action().getMetadataFlag()))
        .findFirst()
        .orElse(null);
    // The record action is printed only when the first level action whose actions string contains
    // the record's metadata flag has an actions string of length one. For example, a string
    // holding just the flag is printed, while one holding the flag plus another character is not.
    // When nothing matches, the result is null and no line is written.
    if ((metadataAction != null) && (metadataAction.getActions().length() == 1))
    {
      mOutputDocument.writeText(new TextValue(String.format("Record Action: %s", pRecord.action()),
          TextStyle.builder()
              .withIndentation(pLevelOfIndent + 1)
              .build()));
    }
  }

  protected void writeMigrationSummarySection()
  {
    // The statistics fill their default summary details before the entries are read; each entry's
    // style is looked up by the same key, so a key with no style gets a null style.
    mStatistics.refreshDefaultSummaryDetails();

    mOutputDocument.writeText(new TextValue("Migration Summary", mOutputConfiguration.getSummaryHeadingStyle()));

    mStatistics.getSummaryEntries()
        .forEach(
            (key, value) -> mOutputDocument.writeText(
                new TextValue(String.format("%s: %s", key, value), mStatistics.getSummaryTextStyles().get(key))));
  }

  protected void writeAdditionalDetailsSection()
  {
    // Written only when the map is non-empty; each entry becomes a heading followed by its text
    // with whitespace preserved, so the spacing and line breaks in the value are kept.
    if (FlexCommonUtils.isNotEmpty(mStatistics.getAdditionalDetailsSections()))
    {
      mStatistics.getAdditionalDetailsSections().forEach((key, value) -> {
        mOutputDocument.writeText(new TextValue(key, mOutputConfiguration.getSummaryHeadingStyle()));
        mOutputDocument.writeText(
            new TextValue(value, TextStyle.builder().withPreserveWhitespace(true).build()));
      });
    }
  }

  protected void writeLegend()
  {
    new MigrationStepUserLogFileLegendWriter(mOutputDocument, mOutputConfiguration, mContext, mStep, mMigrationObject)
        .write();
  }

  protected void writeStepTitle()
  {
    mOutputDocument.writeText(new TextValue(mStep.getName(), mOutputConfiguration.getSummaryHeadingStyle()));
  }

  @Override
  public void beforeMigrateStepObject(MigrationExecutionContext pContext, MigrationStep pStep,
      MigrationObject pMigrationObject)
  {
    // The hook's parameters are ignored; the file uses the context, step and migration object
    // given to the constructor.
    initializeFile();
  }

  @Override
  public void afterMigrateStepObject(MigrationObject pMigrationObject, MigrationStepObjectResult pMigrationResult)
  {
    finalizeFile();
  }

  @Override
  public void beforeMigrateRecord(MigrationStepType.RecordTreeContext pRecord,
      List<MigrationStepType.RecordTreeContext> pParentRecords,
      MigrationLevelTreeBuilder.MigrationLevelTree pLevel)
  {
    // pParentRecords must not be null, since its size sets the indentation; the header is written
    // before the statistics see the record.
    writeRecordDetails(pRecord, pParentRecords.size(), pLevel);
    mStatistics.onBeforeMigrateRecord(pRecord, pParentRecords);
  }

  @Override
  public void afterMigrateRecord(MigrationStepType.RecordTreeContext pRecord,
      List<MigrationStepType.RecordTreeContext> pParentRecords,
      MigrationStepObjectResult.MigrationStepRecordResult pResult)
  {
    // Statistics are updated before anything is written, and detail lines sit one level deeper
    // than the record header from beforeMigrateRecord.
    mStatistics.onAfterMigrateRecord(pRecord, pParentRecords, pResult);

    StatusResult result = pResult.result();

    int detailIndent = pParentRecords.size() + 1;
    // A SKIPPED status is reported as a deletion request for a record missing in the target;
    // warnings and errors are checked on their own afterwards, so one record can print all three
    // kinds of line.
    if (ProcessStatusEnum.SKIPPED == result.getStatus())
    {
      mOutputDocument.writeText(new TextValue("Deletion requested - no action taken as record does not exist in target",
          TextStyle.builder()
              .withIndentation(detailIndent)
              .build()));
    }
    if (FlexCommonUtils.isNotEmpty(result.getWarnings()))
    {
      TextStyle warningStyle = TextStyle.builder()
          .withIndentation(detailIndent)
          .withPreserveWhitespace(true)
          .build();
      result.getWarnings()
          .forEach(warning -> mOutputDocument.writeText(new TextValue(warning, warningStyle)));
    }
    if (FlexCommonUtils.isNotEmpty(result.getErrors()))
    {
      // Errors differ from warnings only by red text; both keep whitespace so multi-line messages
      // keep their layout.
      TextStyle errorStyle = TextStyle.builder()
          .withTextColor("#FF0000")
          .withIndentation(detailIndent)
          .withPreserveWhitespace(true)
          .build();
      result.getErrors()
          .forEach(error -> mOutputDocument.writeText(new TextValue(error, errorStyle)));
    }
  }

  @Override
  public void beforeAPIDataUpload()
  {
    // Upload events only update the statistics and write nothing to the document here.
    mStatistics.beforeAPIDataUpload();
  }

  @Override
  public void afterAPIDataUpload(MigrationUploadResponseObject pUploadResponse)
  {
    mStatistics.afterAPIDataUpload(pUploadResponse);
  }
}
