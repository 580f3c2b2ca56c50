/*
 * Turns process-level instrumentation callbacks into calls on an OutputStrategy. On process start
 * it narrows the input through an optional IOutputFilter, and each later callback is checked
 * against that filtered input: groups by name, steps with FlexCommonUtils.areEqual, data sources
 * by membership. Step results are not written when a step ends. They are queued per group name and
 * written in the group's declared step order when the group ends, just before processGroupEnd.
 * onProcessStart must come first, because every filter lookup reads the input it stores.
 */
package jaltenix.css.report.output.manager;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.instrumentation.IProcessInstrumentation;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.manager.filter.IOutputFilter;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serial;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;

public class OutputDocumentManager<T extends IOutputDocument> implements IProcessInstrumentation {
    private static final FlexLogger LOG = FlexLogger.getLogger(OutputDocumentManager.class.getName());

    @Serial
    private static final long serialVersionUID = 1044005627331421101L;

    protected final OutputDocumentSet<T> mOutputDocumentSet;
    protected final OutputStrategy<T> mOutputStrategy;
    protected final OutputConfiguration mOutputConfiguration;
    /**
     * Null when the three-argument constructor is used; onProcessStart then passes the input
     * through unchanged.
     */
    protected IOutputFilter mOutputFilter;

    /**
     * Keyed by process group name; each entry pairs a filtered step with its wrapped data in
     * completion order and is removed when its group ends.
     */
    private final Map<String, List<Pair<ProcessGroupStep, List<OutputStepData>>>> mOutputQueue = new HashMap<>();
    /**
     * Set in onProcessStart and dereferenced by every lookup below, so callbacks before
     * onProcessStart would throw NullPointerException.
     */
    private ModuleStepProcessorInput mFilteredInput;

    /**
     * setup runs here, so the strategy is bound to this document set and configuration before any
     * callback arrives.
     */
    public OutputDocumentManager(OutputDocumentSet<T> pOutputDocSet, OutputStrategy<T> pOutputStrategy, OutputConfiguration pOutputConfiguration) {
        mOutputDocumentSet = pOutputDocSet;
        mOutputStrategy = pOutputStrategy;
        mOutputConfiguration = pOutputConfiguration;

        mOutputStrategy.setup(pOutputDocSet, pOutputConfiguration);
    }

    /**
     * The filter is assigned after the delegated constructor has already run setup; it is first
     * read in onProcessStart.
     */
    public OutputDocumentManager(OutputDocumentSet<T> pOutputDocSet, OutputStrategy<T> pOutputStrategy, OutputConfiguration pOutputConfiguration, IOutputFilter pOutputFilter) {
        this(pOutputDocSet, pOutputStrategy, pOutputConfiguration);
        mOutputFilter = pOutputFilter;
    }

    public OutputStrategy<T> getOutputStrategy() {
        return mOutputStrategy;
    }

    @Override
    public void onProcessStart(ModuleStepProcessorInput pInput) {
        if (mOutputFilter != null) {
            mFilteredInput = mOutputFilter.filterInput(pInput);
        } else {
            mFilteredInput = pInput;
        }

        mOutputStrategy.initialize(mFilteredInput);
    }

    @Override
    public void onProcessEnd() {
        // Completes with the same filtered input the strategy was initialized with.
        mOutputStrategy.complete(mFilteredInput);
    }

    @Override
    public void onProcessGroupStart(ProcessGroup pProcessGroup) {
        ProcessGroup filteredProcessGroup = getFilteredProcessGroup(pProcessGroup);
        // A group removed by the filter produces no output at all.
        if (filteredProcessGroup != null) {
            mOutputStrategy.processGroupStart(filteredProcessGroup);
        }
    }

    @Override
    public void onProcessGroupEnd(ProcessGroup pProcessGroup) {
        ProcessGroup filteredProcessGroup = getFilteredProcessGroup(pProcessGroup);
        if (filteredProcessGroup != null) {
            if (mOutputQueue.containsKey(pProcessGroup.getName())) {
                // Steps may finish in any order. Sorting by position in the original group's step
                // list restores the declared order: if A precedes C in that list and they finish
                // as C then A, they are written A then C. A queued step not found in that list
                // gets index -1 and sorts first.
                mOutputQueue.get(pProcessGroup.getName()).sort(Comparator.comparingInt(a -> pProcessGroup.getProcessGroupSteps().indexOf(a.getLeft())));
                mOutputQueue.get(pProcessGroup.getName()).forEach(output ->
                        mOutputStrategy.writeProcessGroupStep(output.getLeft(), output.getRight()));
                // Removing the entry means a second end event for the same group writes nothing
                // again.
                mOutputQueue.remove(pProcessGroup.getName());
            } else {
                // A kept group with no queued steps only logs this warning; processGroupEnd still
                // runs below.
                LOG.logWarning("onProcessGroupEnd", "Process Group {0} had no output steps for document {1}",
                    new Object[]{pProcessGroup.getName(), mOutputDocumentSet});
            }

            mOutputStrategy.processGroupEnd(filteredProcessGroup);
        }
    }

    @Override
    public void onProcessGroupStepStart(ProcessGroupStep pProcessGroupStep) {
        // The result is discarded; nothing is queued or written at step start.
        getFilteredProcessGroupStep(pProcessGroupStep);
    }

    @Override
    public void onProcessGroupStepEnd(ProcessGroupStep pProcessGroupStep, List<ModuleStepData> pStepData) {
        ProcessGroupStep filteredStep = getFilteredProcessGroupStep(pProcessGroupStep);
        if (filteredStep != null) {
            // The key is the group name of the unfiltered step, which matches the name lookup in
            // onProcessGroupEnd. The group's list is created on first use.
            mOutputQueue.computeIfAbsent(pProcessGroupStep.getProcessGroup().getName(), k ->
                new ArrayList<>()).add(Pair.of(filteredStep, pStepData.stream().map(OutputStepData::new).toList()));
        }
    }

    @Override
    public void onStepDataSourceStart(ProcessGroupStep pProcessGroupStep, CSSDataSource pEnvironment) {
        ProcessGroupStep filteredStep = getFilteredProcessGroupStepEnv(pProcessGroupStep, pEnvironment);
        if (filteredStep != null) {
            mOutputStrategy.getInstrumentationHandler().notify(inst -> inst.onDocStepEnvironmentStart(filteredStep, pEnvironment));
        }
    }

    @Override
    public void onStepDataSourceEnd(ProcessGroupStep pProcessGroupStep, CSSDataSource pEnvironment, List<ModuleStepData> pStepEnvData) {
        ProcessGroupStep filteredStep = getFilteredProcessGroupStepEnv(pProcessGroupStep, pEnvironment);
        if (filteredStep != null) {
            mOutputStrategy.getInstrumentationHandler().notify(inst -> inst.onDocStepEnvironmentEnd(filteredStep, pEnvironment, pStepEnvData));
        }
    }

    @Nullable
    private ProcessGroup getFilteredProcessGroup(ProcessGroup pProcessGroup) {
        // Matches by name and returns the group object from the filtered input, whose step list
        // may be shorter than the original; returns null if the group was filtered out.
        return mFilteredInput.getProcessGroups().stream().filter(pg -> pg.getName().equals(pProcessGroup.getName())).findFirst().orElse(null);
    }

    @Nullable
    private ProcessGroupStep getFilteredProcessGroupStep(ProcessGroupStep pProcessGroupStep) {
        ProcessGroup filteredGroup = getFilteredProcessGroup(pProcessGroupStep.getProcessGroup());
        if (filteredGroup == null) return null;

        // Returns null when either the group or the step was filtered out.
        return filteredGroup.getProcessGroupSteps().stream().filter(pgs -> FlexCommonUtils.areEqual(pgs, pProcessGroupStep)).findFirst().orElse(null);
    }

    @Nullable
    private ProcessGroupStep getFilteredProcessGroupStepEnv(ProcessGroupStep pProcessGroupStep, CSSDataSource pDataSource) {
        // An excluded data source suppresses the event even when its step is kept.
        if (!mFilteredInput.getDataSources().contains(pDataSource)) return null;

        return getFilteredProcessGroupStep(pProcessGroupStep);
    }

    @Override
    public void beforeStepDataSourceFetch(ProcessGroupStep pProcessGroupStep, ModuleStepFetchContext pFetchContext, CSSDataSource pEnvironment) {
        // Forwarded without any filter check, unlike the other step callbacks.
        mOutputStrategy.beforeStepDataSourceFetch(pProcessGroupStep, pFetchContext, pEnvironment);
    }
}
