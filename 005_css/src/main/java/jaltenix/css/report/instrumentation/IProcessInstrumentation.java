package jaltenix.css.report.instrumentation;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;

import java.util.List;

/**
 * The Process Instrumentation Provider is a simple interface that exposes various timings and datapoints related to the core Report generation process.
 */
public interface IProcessInstrumentation extends IInstrumentation {

    /**
     * Called at the beginning of the process.
     */
    default void onProcessStart(final ModuleStepProcessorInput pInput) {}

    /**
     * At the end of the Report generation process.
     */
    default void onProcessEnd() {}

    /**
     * At the beginning of a ProcessGroup.
     */
    default void onProcessGroupStart(final ProcessGroup pProcessGroup) {}

    /**
     * At the end of a ProcessGroup.
     */
    default void onProcessGroupEnd(final ProcessGroup pProcessGroup) {}

    /**
     * At the beginning of a ProcessGroupStep.
     */
    default void onProcessGroupStepStart(final ProcessGroupStep pProcessGroupStep) {}

    /**
     * At the end of a ProcessGroupStep.
     */
    default void onProcessGroupStepEnd(final ProcessGroupStep pProcessGroupStep, final List<ModuleStepData> pStepData) {}

    /**
     * At the beginning of a step for a particular Data Environment.
     */
    default void onStepDataSourceStart(final ProcessGroupStep pProcessGroupStep, final CSSDataSource pEnvironment) {}

    /**
     * At the end of a step for a particular Environment.
     */
    default void onStepDataSourceEnd(final ProcessGroupStep pProcessGroupStep, final CSSDataSource pEnvironment, final List<ModuleStepData> pStepEnvData) {}

    /**
     * Immediately before a Report Step calls out to the CSS for data.
     *
     * @param pProcessGroupStep - the Process Group, so you can know what we're working on. Don't modify this.
     * @param pFetchContext     - The data that will be sent to the CSS. This shouldn't be modified, but the values are available for you to look at.
     */
    default void beforeStepDataSourceFetch(final ProcessGroupStep pProcessGroupStep, final ModuleStepFetchContext pFetchContext, final CSSDataSource pEnvironment) {}

    /**
     * After a Report Step calls out to the CSS for data.
     *
     * @param pProcessGroupStep - the Process Group, so you can know what we're working on. Don't modify this.
     * @param pFetchContext     - The data that was sent to the CSS. This shouldn't be modified, but the values are available for you to look at.
     * @param pRecordCount      - The number of records received from the CSS.
     */
    default void afterStepDataSourceFetch(final ProcessGroupStep pProcessGroupStep, final ModuleStepFetchContext pFetchContext, final CSSDataSource pEnvironment, final int pRecordCount) {}

    /**
     * Decides whether a fetched record is dropped.
     *
     * @param pRecord           - The individual record
     * @param pProcessGroupStep - the Process Group, so you can know what we're working on. Don't modify this.
     * @param pEnvironment      - the data source the record came from
     * @return - if true, the Record won't be included in by the pipeline.
     */
    default boolean shouldFilterDataRecord(final DataRecord pRecord, final CSSDataSource pEnvironment, final ProcessGroupStep pProcessGroupStep) {
        // By default no record is filtered, so an implementation that overrides nothing leaves the
        // pipeline output unchanged.
        return false;
    }

    /**
     * Decides whether a record is hidden in the tree.
     *
     * @param pRecord           - The individual record
     * @param pDataSource       - The data source you're deciding on
     * @param pProcessGroupStep - the Process Group, so you can know what we're working on. Don't modify this.
     * @param pIsPrimarySource  - whether the data source is the primary one
     * @return - if true, the Record is hidden in the tree.
     */
    default boolean shouldHideRecordInTree(final DataRecord pRecord, final CSSDataSource pDataSource, final ProcessGroupStep pProcessGroupStep, final boolean pIsPrimarySource) {
        // By default every record stays visible in the tree, whether or not its source is the
        // primary one.
        return false;
    }
}
