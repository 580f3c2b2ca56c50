/*
 * Collects a status for each module step as the orchestrator reports step ends, built from the
 * warning and error messages in that step's data. Results are kept in one map keyed by module code
 * and step code. A second report for the same key is merged into the entry already there, not put
 * in its place. Writers and getErrors lock on the map itself, and callers read results through
 * getErrors for the error texts or getStepStatuses for the full per-step results.
 */
package jaltenix.css.plugin.instrument;

import jaltenix.css.core.common.ProcessStatusEnum;
import jaltenix.css.core.common.StatusResult;
import jaltenix.css.report.instrumentation.IProcessInstrumentation;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.datafetching.message.ModuleStepMessage;
import jaltenix.css.report.process.datafetching.message.ModuleStepMessageType;
import jaltenix.css.report.process.input.ProcessGroupStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Instrumentation class of {@link IProcessInstrumentation} that will collect
 * step errors and warnings
 *
 */
public class ProcessGroupStepStatusCollector implements IProcessInstrumentation {
    private static final long serialVersionUID = -7482477387105284721L;
    /**
     * Shared by the step-end callback and the readers; every write, and the read in getErrors,
     * synchronizes on this map.
     */
    private final Map<StatusResult.ReportStepResultKey, StatusResult> mStepStatuses = new HashMap<>();

    @Override
    public void onProcessGroupStepEnd(ProcessGroupStep pProcessGroupStep, List<ModuleStepData> pStepData) {
        // A step with no data adds no entry, so it does not appear as SUCCESS either.
        if (pStepData == null) {
            return;
        }
        List<String> warnings = pStepData.stream().flatMap(sd -> sd.getMessages().stream()
            .filter(ms -> ms.getMessageType() == ModuleStepMessageType.WARNING)
            .map(this::getStringMessage)
        ).toList();
        List<String> errors = pStepData.stream().flatMap(sd -> sd.getMessages().stream()
            .filter(ms -> ms.getMessageType() == ModuleStepMessageType.ERROR)
            .map(this::getStringMessage)
        ).toList();
        // Errors outrank warnings: one warning plus one error gives ERROR, one warning alone gives
        // WARNING, and no messages give SUCCESS.
        ProcessStatusEnum status = errors.size() > 0 ? ProcessStatusEnum.ERROR : warnings.size() > 0 ? ProcessStatusEnum.WARNING : ProcessStatusEnum.SUCCESS;
        StatusResult.ReportStepResultKey key = new StatusResult.ReportStepResultKey(pProcessGroupStep.getModuleStep().getModuleCode(), pProcessGroupStep.getModuleStep().getCode());
        StatusResult incoming = new StatusResult(status, warnings, errors);
        // Get and put sit under one lock, so two concurrent ends of the same step merge rather
        // than overwrite each other's messages.
        synchronized (mStepStatuses) {
            StatusResult existing = mStepStatuses.get(key);
            if (existing == null) {
                mStepStatuses.put(key, incoming);
            } else {
                mStepStatuses.put(key, mergeReportStepStatus(existing, incoming));
            }
        }
    }

    private StatusResult mergeReportStepStatus(StatusResult existing, StatusResult incoming) {
        List<String> mergedWarnings = combineMessageLists(existing.getWarnings(), incoming.getWarnings());
        List<String> mergedErrors = combineMessageLists(existing.getErrors(), incoming.getErrors());
        ProcessStatusEnum mergedStatus = maxReportStepSeverity(existing.getStatus(), incoming.getStatus());
        return new StatusResult(mergedStatus, mergedWarnings, mergedErrors);
    }

    /**
     * Existing messages come first, then incoming ones; null lists are skipped and duplicates are
     * kept, and a new list is returned each time.
     */
    private List<String> combineMessageLists(List<String> first, List<String> second) {
        List<String> combined = new ArrayList<>();
        if (first != null) {
            combined.addAll(first);
        }
        if (second != null) {
            combined.addAll(second);
        }
        return combined;
    }

    /**
     * Ranking comes from reportStepSeverityRank rather than enum order; on equal rank the first
     * argument, the existing status, wins.
     */
    private ProcessStatusEnum maxReportStepSeverity(ProcessStatusEnum a, ProcessStatusEnum b) {
        return ProcessStatusEnum.reportStepSeverityRank(a) >= ProcessStatusEnum.reportStepSeverityRank(b) ? a : b;
    }


    protected String getStringMessage(ModuleStepMessage pMessage) {
        return String.format("%s - %s", pMessage.getProcedure(), pMessage.getDescription());
    }

    /**
     * Collecting into a set drops identical error texts reported by different steps, and the texts
     * come back in no set order.
     */
    public Set<String> getErrors() {
        synchronized (mStepStatuses) {
            return mStepStatuses.values().stream().flatMap(s -> s.getErrors().stream()).collect(Collectors.toSet());
        }
    }

    public Map<StatusResult.ReportStepResultKey, StatusResult> getStepStatuses() {
        return mStepStatuses;
    }
}
