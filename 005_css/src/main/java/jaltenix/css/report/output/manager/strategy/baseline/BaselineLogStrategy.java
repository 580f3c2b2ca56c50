/*
 * Produces the log that accompanies baseline generation. It reuses the ReportOutputStrategy output
 * but replaces each step's record output with a single "Step Completed" line. Record counts are
 * still reported per step data from the filtered record count. The title is the report strategy's
 * title with one phrase swapped.
 */
package jaltenix.css.report.output.manager.strategy.baseline;

import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.output.manager.strategy.report.ReportOutputStrategy;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;

/**
 * Special {@link OutputStrategy} to wrap {@link ReportOutputStrategy} usage when a Baseline is generated and a log is requested.
 */
public class BaselineLogStrategy extends ReportOutputStrategy
{
    private static final FlexLogger LOG = FlexLogger.getLogger(BaselineLogStrategy.class.getName());

    public BaselineLogStrategy()
    {
        super();
    }

    public BaselineLogStrategy(List<? extends IOutputInstrumentation> pInstrumentation)
    {
        super(pInstrumentation);
    }

    @Override
    public List<OutputStepWriteResult> onWriteProcessGroupStep(
        ProcessGroupStep pProcessGroupStep,
        List<OutputStepData> pEnvironmentData
    )
    {
        String methodName = "onWriteProcessGroupStep";
        LOG.logFinestEntering(methodName, pProcessGroupStep, pEnvironmentData);

        // One text line is written per step, however many step data entries it has.
        getOutputDocument().writeText(new TextValue("Step Completed"));

        LOG.logFinestExiting(methodName);
        // The reported counts are the filtered record counts, not records written to this
        // document.
        return pEnvironmentData
            .stream()
            .map(ed -> new OutputStepWriteResult(ed, ed.getFilteredRecordCount()))
            .toList();
    }

    @Override
    protected String getOutputTitle()
    {
        String defaultTitle = super.getOutputTitle();
        // Only the exact text "Application Configuration" is replaced; a parent title without it
        // is returned unchanged.
        return defaultTitle.replace("Application Configuration", "Baseline Log");
    }
}
