/*
 * Extension points for the document-writing phase. An implementor first receives its target
 * document and configuration through the two setters, which have no default. It then gets paired
 * before/after callbacks around initialization, process-group start and end, step writing and
 * finalization, plus data-source start/end notifications that OutputDocumentManager routes through
 * the strategy's instrumentation handler. Every other member has a default body that does nothing
 * or returns null or false, so an implementor overrides only the hooks it needs.
 */
package jaltenix.css.report.output.manager;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.instrumentation.IInstrumentation;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.index.IndexEntry;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;

import java.util.List;

import javax.annotation.Nullable;

public interface IOutputInstrumentation extends IInstrumentation {

    void setOutputDocument(IOutputDocument pOutputDocument);

    void setOutputConfiguration(OutputConfiguration pOutputConfiguration);

    /**
     * The default leaves the passed index list untouched; an override works on the list object it
     * is handed.
     */
    default void modifyDocIndex(List<IndexEntry> pIndex) {}

    default void modifyDocLegend(WriteLegendInput pLegend) {}

    default void beforeDocInitialize(ModuleStepProcessorInput pInput) {}

    default void afterDocInitialize(ModuleStepProcessorInput pInput) {}

    default void beforeDocProcessGroupStart(ProcessGroup pProcessGroup) {}

    default void afterDocProcessGroupStart(ProcessGroup pProcessGroup) {}

    default void beforeDocProcessGroupEnd(ProcessGroup pProcessGroup) {}

    default void afterDocProcessGroupEnd(ProcessGroup pProcessGroup) {}

    /**
     * The step data arrives already wrapped as OutputStepData, the same element type
     * OutputDocumentManager queues for each finished step; the after-write hook gets the
     * strategy's write results instead.
     */
    default void beforeDocWriteProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pEnvData) {}

    default void beforeDocWriteProcessGroupStepTitle(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pEnvData) {}

    default void afterDocWriteProcessGroupStepTitle(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pEnvData) {}

    default void afterDocWriteProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStrategy.OutputStepWriteResult> pWriteResults) {}

    /**
     * OutputDocumentManager calls this and the matching end hook only when both the step and the
     * data source survive its filter.
     */
    default void onDocStepEnvironmentStart(ProcessGroupStep pProcessGroupStep, CSSDataSource pEnvironment) {}

    default void onDocStepEnvironmentEnd(ProcessGroupStep pProcessGroupStep, CSSDataSource pEnvironment, List<ModuleStepData> pStepData) {}

    default void beforeDocFinalize(ModuleStepProcessorInput pInput) {}

    default void afterDocFinalize(ModuleStepProcessorInput pInput) {}

    /**
     * By default no style is supplied, and the result is null.
     */
    default TextStyle getRecordValueStyle(DataRecord pDataRecord) {
        return null;
    }

    default boolean isInformationalRecord(DataRecord pDataRecord, ProcessGroupStep pProcessGroupStep) {
        return false;
    }

    default boolean isRecordCreated(DataRecord pDataRecord) {
        return false;
    }

    default boolean isRecordUpdated(DataRecord pDataRecord) {
        return false;
    }

    default TextStyle getRecordFieldValueStyle(DataRecord.DataRecordField pDataRecordField) {
        return null;
    }

    /**
     * The field parameter is marked nullable, so an override must handle a null field.
     */
    default boolean shouldFilterDataRecordField(@Nullable DataRecord.DataRecordField pRecordField) {
        return false;
    }

    default boolean shouldHideDataCompareRecord(DataRecordMatch pCompareDataRecord, ProcessGroupStep pProcessGroupStep) {
        return false;
    }

    /**
     * Takes no arguments, so an override's answer cannot depend on a particular record or step.
     */
    default boolean isRefetchComparisonDataNeeded() {
        return false;
    }

}
