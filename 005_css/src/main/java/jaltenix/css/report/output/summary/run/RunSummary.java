/*
 * Builds the "Run Summary" report section, with one row per process group, module step, data
 * source and entity, showing record counts, completion time and elapsed step time. Document
 * lifecycle callbacks fill a shared, insertion-ordered map. onDocStepEnvironmentStart creates each
 * entry and starts its clock. beforeDocWriteProcessGroupStep attaches the current output document,
 * and afterDocWriteProcessGroupStep records the end time, the counts and the exclusion flag.
 * getData then turns the surviving entries into rows. The write callbacks look entries up by key,
 * so the start callback must already have run for the same group, step, data source and entity.
 */
package jaltenix.css.report.output.summary.run;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.output.summary.OutputSummary;
import jaltenix.css.report.output.summary.SummaryRow;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class RunSummary extends OutputSummary {
  private static final FlexLogger LOG = FlexLogger.getLogger(RunSummary.class.getName());
  private static final long serialVersionUID = -4295825359221073181L;

  /**
   * Record equality covers all four names, which makes it usable as a map key; two steps that
   * share all four names map to the same entry, and the later one replaces the earlier one.
   */
  private record RunStepKey(
    String processGroupName,
    String moduleStepName,
    String environmentName,
    String entityName
  ) {}

  /**
   * Keyed by process group name, and holds the output document that was current when that group
   * started. toSummaryInputRow passes it as the group-level document for each row.
   */
  private final Map<String, IOutputDocument> mProcessGroupDocs = new HashMap<>();
  /**
   * A LinkedHashMap keeps the order in which keys were first put, so summary rows follow step
   * start order. Re-putting an existing key replaces the value but keeps the key's original
   * position.
   */
  private final Map<RunStepKey, RunSummaryInput> mRunStatistics = new LinkedHashMap<>();

  public RunSummary() {}

  @Override
  public String getTitle() {
    return "Run Summary";
  }

  @Override
  protected String getSummaryId() {
    return "Run-Summary";
  }

  @Override
  public int getSortNumber() {
    return 0;
  }

  @Override
  protected String getNoDataMessage() {
    return "No Data Was Retrieved";
  }

  @Override
  protected List<SummaryRow> getData(ModuleStepProcessorInput pInput) {
    // pInput is not consulted; rows come only from the collected statistics. Excluded entries
    // become null in toSummaryInputRow and are dropped here.
    return mRunStatistics.values().stream()
      .map(this::toSummaryInputRow)
      .filter(Objects::nonNull)
      .toList();
  }

  @Override
  public void onDocStepEnvironmentStart(
    ProcessGroupStep pProcessGroupStep,
    CSSDataSource pDataSource
  ) {
    String methodName = "onStepEnvironmentStart";
    LOG.logFinestEntering(methodName, pProcessGroupStep, pDataSource);
    // Adds one entry per entity of the group, so a group with no entities adds nothing here.
    pProcessGroupStep.getProcessGroup().getEntities().forEach(
      entity -> {
        // The RunSummaryInput constructor stamps its start time, so the Step Time column is
        // measured from this moment.
        final RunSummaryInput stepSummary = new RunSummaryInput(pProcessGroupStep);
        stepSummary.setDataSource(pDataSource);
        stepSummary.setEntity(entity.getName());
        mRunStatistics.put(
          new RunStepKey(
            pProcessGroupStep.getProcessGroup().getName(),
            pProcessGroupStep.getModuleStep().getName(),
            pDataSource.getName(),
            entity.getName()
          ),
          stepSummary
        );
      }
    );
    LOG.logFinestExiting(methodName);
  }

  @Override
  public void afterDocWriteProcessGroupStep(
    ProcessGroupStep pProcessGroupStep,
    List<OutputStrategy.OutputStepWriteResult> pWriteResults
  ) {
    super.afterDocWriteProcessGroupStep(pProcessGroupStep, pWriteResults);
    // A single flag is applied to every write result of the step. It is true only when every
    // result has a filtered record count of zero and the configuration asks to exclude such steps.
    // For example, counts of 0 and 3 leave both rows in. An empty result list counts as all zero.
    final boolean excludeFromOutputSummary = pWriteResults.stream()
      .allMatch(result -> result.outputStep().getFilteredRecordCount() == 0)
      && getOutputConfiguration().shouldExcludeStepsWithNoDataFromSummary();
    pWriteResults.forEach(
      writeResult -> {
        final RunSummaryInput stepSummary = mRunStatistics.get(
          new RunStepKey(
            pProcessGroupStep.getProcessGroup().getName(),
            pProcessGroupStep.getModuleStep().getName(),
            writeResult.outputStep().getDataSource().getName(),
            writeResult.outputStep().getEntity().getName()
          )
        );
        // The end time is taken when this callback runs after the write, so the step time covers
        // the span from environment start through writing.
        stepSummary.setEndTime(new Timestamp(System.currentTimeMillis()));
        stepSummary.setTotalRecords(writeResult.outputStep().getTotalRecordCount());
        stepSummary.setRecordsShown(writeResult.count());
        stepSummary.setExcludeFromOutput(excludeFromOutputSummary);
      }
    );
  }

  @Override
  public void afterDocProcessGroupStart(ProcessGroup pProcessGroup) {
    super.afterDocProcessGroupStart(pProcessGroup);
    // Read after the superclass handling, so the map holds whatever document getOutputDocument
    // returns once the group has started.
    mProcessGroupDocs.put(pProcessGroup.getName(), getOutputDocument());
  }

  @Override
  public void beforeDocWriteProcessGroupStep(
    ProcessGroupStep pProcessGroupStep,
    List<OutputStepData> pEnvData
  ) {
    super.beforeDocWriteProcessGroupStep(pProcessGroupStep, pEnvData);
    String methodName = "onStepEnvironmentEnd";
    pEnvData.forEach(
      data -> {
        final RunSummaryInput stepSummary = mRunStatistics.get(
          new RunStepKey(
            pProcessGroupStep.getProcessGroup().getName(),
            pProcessGroupStep.getModuleStep().getName(),
            data.getDataSource().getName(),
            data.getEntity().getName()
          )
        );

        // Stores the document current just before the step is written, so each row can refer to
        // the document holding its step output.
        stepSummary.setOutputDocument(getOutputDocument());
      }
    );
    LOG.logFinestExiting(methodName);
  }

  @Nullable
  private SummaryRow toSummaryInputRow(RunSummaryInput pInput) {
    // Returning null marks the row for removal by the nonNull filter in getData.
    if (pInput.isExcludeFromOutput()) {
      return null;
    }
    final SummaryRow row = new SummaryRow(
      pInput.getStep(),
      pInput.getDataSource(),
      null
    );
    // The superclass helper supplies the leading key columns; the four columns added below follow
    // them in insertion order.
    final LinkedHashMap<TextValue, TextValue> rowData = initializeStepDataRow(
    	pInput.getStep().getProcessGroup(),
    	pInput.getStep(),
      pInput.getEntity(),
      pInput.getOutputDocument(),
      mProcessGroupDocs.get(pInput.getStep().getProcessGroup().getName()),
      pInput.getDataSource()
    );
    row.setKeyValues(rowData);
    rowData.put(getHeadingTextValue("Records Shown"), new TextValue(pInput.getRecordsShown()));
    rowData.put(getHeadingTextValue("Total Records"), new TextValue(pInput.getTotalRecords()));
    // Only the local time of day is shown, with no date.
    rowData.put(
      getHeadingTextValue("Completion Time"),
      new TextValue(
        pInput
          .getEndTime()
          .toLocalDateTime()
          .format(DateTimeFormatter.ofPattern("HH:mm:ss"))
      )
    );
    // For example, a start at 10:00:05 and an end at 10:01:17 give 72000 ms, which formats as
    // "00:01:12". The HH field is not capped at 23, so a 26-hour step shows 26:00:00.
    rowData.put(
      getHeadingTextValue("Step Time"),
      new TextValue(
        DurationFormatUtils.formatDuration(
          Duration
            .between(pInput.getStartTime().toInstant(), pInput.getEndTime().toInstant())
            .toMillis(),
          "HH:mm:ss"
        )
      )
    );
    return row;
  }
}
