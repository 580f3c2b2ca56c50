/*
 * Logs report progress at the PROGRESS level: run start and end, each step's start and end, and
 * each per-data-source fetch, with record counts and elapsed time for fetches.
 * beforeStepDataSourceFetch stores a start time under a step code and data source name pair.
 * afterStepDataSourceFetch reads it back under the same pair to work out the duration, so the two
 * calls must use matching keys. isSynchronous is not overridden, so a handler runs these callbacks
 * on the calling thread.
 */
package jaltenix.css.report.instrumentation.impl;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.plugin.ExecutionConstants;
import jaltenix.css.report.instrumentation.IProcessInstrumentation;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Simply logs out the progress of the CSS Report.
 */
public class ProgressLogger implements IProcessInstrumentation {

    private static final FlexLogger LOG = FlexLogger.getLogger(ProgressLogger.class.getName());

    private static final long serialVersionUID = 7257033006746352277L;
    /**
     * Start times in epoch milliseconds, keyed by base module step code then data source name. A
     * second fetch with the same pair overwrites the earlier start.
     */
    private final Map<Pair<String, String>, Long> mStepEnvTimingData = new HashMap<>();

    @Override
    public void onProcessStart(final ModuleStepProcessorInput pInput) {
        LOG.log(ExecutionConstants.PROGRESS, "onProcessStart", "Run Started");
    }

    @Override
    public void onProcessEnd() {
        LOG.log(ExecutionConstants.PROGRESS, "onProcessEnd", "Run Completed");
    }

    @Override
    public void onProcessGroupStepStart(final ProcessGroupStep pProcessGroupStep) {
        LOG.log(ExecutionConstants.PROGRESS, "onProcessGroupStepStart", "Started Step: {0}", new Object[]{pProcessGroupStep.getModuleStep().getName()});
    }

    @Override
    public void onProcessGroupStepEnd(final ProcessGroupStep pProcessGroupStep, final List<ModuleStepData> pStepData) {
        LOG.log(ExecutionConstants.PROGRESS, "onProcessGroupStepEnd", "Completed Step: {0}", new Object[]{pProcessGroupStep.getModuleStep().getName()});
    }

    @Override
    public void beforeStepDataSourceFetch(final ProcessGroupStep pProcessGroupStep, final ModuleStepFetchContext pFetchContext, final CSSDataSource pEnvironment) {
        LOG.log(ExecutionConstants.PROGRESS, "beforeStepDataSourceFetch", "Fetching Step Data: {0} - {1}", new Object[]{pFetchContext.getBaseModuleStep().getCode(), pEnvironment.getName()});
        // The key is built from the same code and name that afterStepDataSourceFetch uses for its
        // lookup.
        mStepEnvTimingData.put(
                Pair.of(pFetchContext.getBaseModuleStep().getCode(), pEnvironment.getName()),
                System.currentTimeMillis());
    }

    @Override
    public void afterStepDataSourceFetch(final ProcessGroupStep pProcessGroupStep, final ModuleStepFetchContext pFetchContext, final CSSDataSource pEnvironment, final int pRecordCount) {
        // startTime is null when no start was recorded for this pair.
        final Long startTime = mStepEnvTimingData.get(Pair.of(pFetchContext.getBaseModuleStep().getCode(), pEnvironment.getName()));
        // Despite its name, this holds elapsed milliseconds rather than a timestamp: a start of
        // 1000 and a current time of 1250 give 250. With no recorded start it stays null, and the
        // log line shows null as the duration.
        final Long endTime = startTime != null ? System.currentTimeMillis() - startTime : null;
        LOG.log(ExecutionConstants.PROGRESS, "afterStepDataSourceFetch", "Fetched Step Data: {0} - {1}. {2} records in {3}ms", new Object[]{pFetchContext.getBaseModuleStep().getCode(), pEnvironment.getName(), pRecordCount, endTime});
    }
}
