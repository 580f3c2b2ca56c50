/*
 * Reports the filters and run-time restrictions applied to each process group step, both inline
 * under the step's title and as a summary table. toStepFilters gathers three kinds of entries for
 * a step: field filter conditions rendered by toFilterString, a note when only parent records are
 * shown, and each run option the step overrides. After the step title is written, the entries are
 * printed as a bold heading followed by a whitespace-preserving block. After the step itself is
 * written, they are appended to mAllFilters, which getData later turns into one row per entry
 * linking back to its step.
 */
package jaltenix.css.report.output.summary.filter;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.link.ProcessGroupStepLink;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.output.summary.OutputSummary;
import jaltenix.css.report.output.summary.SummaryRow;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class FilterSummary extends OutputSummary {

    private static final long serialVersionUID = -7897908166070223096L;

    /**
     * Holds the entries of every step passed to afterDocWriteProcessGroupStep, in call order;
     * getData reads it, so rows exist only for steps already written.
     */
    private final List<FilterSummaryInput> mAllFilters = new ArrayList<>();

    @Override
    public void afterDocWriteProcessGroupStepTitle(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pEnvData) {
        super.afterDocWriteProcessGroupStepTitle(pProcessGroupStep, pEnvData);

        // The entries are rebuilt here and again in afterDocWriteProcessGroupStep because
        // toStepFilters returns a fresh stream on each call; nothing is written when the step has
        // no entries.
        final List<FilterSummaryInput> filters = toStepFilters(pProcessGroupStep).toList();
        if (FlexCommonUtils.isNotEmpty(filters)) {
            getOutputDocument().writeText(new TextValue("Filters Applied To Step", TextStyle.builder().withBold(true).build()));

            StringBuilder filterDetails = new StringBuilder();
            // Each entry is followed by a newline, so two entries A and B give A, a break, B and a
            // trailing break; the preserve-whitespace style keeps those breaks in the output.
            filters.forEach(filter -> filterDetails.append(filter.getFilterDetails()).append("\n"));
            getOutputDocument().writeText(new TextValue(filterDetails.toString(), TextStyle.builder().withPreserveWhitespace(true).build()));
        }
    }

    @Override
    public void afterDocWriteProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStrategy.OutputStepWriteResult> pWriteResults) {
        super.afterDocWriteProcessGroupStep(pProcessGroupStep, pWriteResults);
        final List<FilterSummaryInput> filters = toStepFilters(pProcessGroupStep).toList();
        if (FlexCommonUtils.isNotEmpty(filters)) {
            mAllFilters.addAll(filters);
        }
    }

    @Override
    protected String getNoDataMessage() {
        return "No Filters Applied";
    }

    @Override
    protected List<SummaryRow> getData(ModuleStepProcessorInput pInput) {

        // Produces one row per collected entry, so a step with three entries gets three rows; the
        // Step cell links to the step, and the input argument is not used.
        return mAllFilters.stream()
                          .map(filter -> {
                              LinkedHashMap<TextValue, TextValue> data = new LinkedHashMap<>();

                              data.put(getHeadingTextValue("Step"),
                                       new TextValue(filter.getStep().getModuleStep().getName(), new ProcessGroupStepLink(filter.getStep())));
                              data.put(getHeadingTextValue("Filter Details"), new TextValue(filter.getFilterDetails()));

                              // Unlike the message summaries, no data source is passed here, only
                              // the step.
                              return new SummaryRow(data, filter.getStep(), null, null);
                          })
                          .toList();
    }


    @Override
    protected String getTitle() {
        return "Filter Summary";
    }

    @Override
    protected String getSummaryId() {
        return "Filter-Summary";
    }

    @Override
    public int getSortNumber() {
        // Sort number 40, lower than WarningSummary's 50 and ErrorSummary's 60.
        return 40;
    }

    /**
     * Concatenates, in this order, the field filters from each value of the step filter map, then
     * the parent-record note, then the overrides; the last two contribute nothing when the flag is
     * false or the override map is empty.
     */
    private Stream<FilterSummaryInput> toStepFilters(ProcessGroupStep step) {
        // Only overrides whose map value is true are listed, each worded with the option's display
        // name.
        return Stream.concat(
                step.getStepFilters()
                    .values()
                    .stream()
                    .flatMap(stepFilters -> stepFilters.getStepFilters()
                                                       .stream()
                                                       .map(stepFilter -> new FilterSummaryInput(step, toFilterString(stepFilter, step.getModuleStep())))),
                Stream.concat(
                        step.isParentRecordOnly() ? Stream.of(new FilterSummaryInput(step, "Only Parent Records Shown")) : Stream.of(),
                        FlexCommonUtils.isNotEmpty(step.getRunOptionOverridesMap()) ? step.getRunOptionOverridesMap()
                                                                                           .entrySet()
                                                                                           .stream()
                                                                                           .filter(Map.Entry::getValue)
                                                                                           .map(overrideEntry -> new FilterSummaryInput(step,
                                                                                                                                        String.format(
                                                                                                                                                "Step overrides %s setting for run",
                                                                                                                                                overrideEntry.getKey()
                                                                                                                                                             .getDisplayName())))
                                                                                : Stream.of()));
    }

    /**
     * Formats a filter as "field: condition values", taking the field's name from the step's base
     * top-level object field map and falling back to the raw field code when that map has no
     * entry.
     */
    private String toFilterString(StepFieldFilterValue pFilterValue, ModuleStep pModuleStep) {
        Map<String, ModuleStepField> fieldMap = pModuleStep.getBaseTopLevelStepObject().getFieldMap();

        // Values for which FlexCommonUtils.isLong is true are left bare and all others are wrapped
        // in single quotes, so if it accepts 10 but not abc the list reads 10, 'abc'.
        String filterStr =
                String.format("%s: %s %s",
                              Optional.ofNullable(fieldMap.get(pFilterValue.getFieldCode()))
                                      .map(ModuleStepField::getName)
                                      .orElse(pFilterValue.getFieldCode()),
                              pFilterValue.getConditionType().getDisplayName(),
                              String.join(", ",
                                          pFilterValue.getValues()
                                                      .stream()
                                                      .map(v -> FlexCommonUtils.isLong(v) ? v : "'" + v + "'")
                                                      .toList())
                );

        // The casing note is appended only for condition types that report casing support, giving
        // for example "...: 10, 'abc' (Case insensitive)".
        if (pFilterValue.getConditionType().isSupportsCasing()) {
            filterStr = String.format("%s (%s)",
                                      filterStr,
                                      pFilterValue.isCaseInsensitive() ? "Case insensitive" : "Case sensitive");
        }

        return filterStr;
    }
}
