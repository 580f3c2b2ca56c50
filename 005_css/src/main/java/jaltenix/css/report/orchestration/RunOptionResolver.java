/*
 * Turns the run options chosen for a report run into the list of output run option objects that
 * apply to it. resolve first builds a refined copy of the input's option map, where user values
 * are overlaid by the run type's inferred options and comparison-only options are dropped for
 * non-comparison run types. It then builds one RunOptionContext from the run type and hands the
 * same map and context to each protected factory method. The result keeps only the options that
 * report themselves valid. Subclasses can override any factory method to supply a different option
 * implementation without changing resolve.
 */
package jaltenix.css.report.orchestration;

import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.css.report.runoption.options.ExcludeStepsWithNoDataOptions;
import jaltenix.css.report.runoption.options.IndentChildRecordsOptions;
import jaltenix.css.report.runoption.options.LanguageOption;
import jaltenix.css.report.runoption.options.SeededDataOptions;
import jaltenix.css.report.runoption.options.ShowDateTrackedDataOption;
import jaltenix.css.report.runoption.options.ShowDefaultMenuPathOption;
import jaltenix.css.report.runoption.options.ShowFieldsNotImplementedOption;
import jaltenix.css.report.runoption.options.ShowFieldsWithNoValuesOption;
import jaltenix.css.report.runoption.options.ShowFlexFieldCodeMeaningOption;
import jaltenix.css.report.runoption.options.ShowHistoryFieldsOption;
import jaltenix.css.report.runoption.options.ShowInactiveRecordsOption;
import jaltenix.css.report.runoption.options.ShowTranslationsOption;
import jaltenix.css.report.runoption.options.SplitMaxFileSizeOption;
import jaltenix.css.report.runoption.options.createdupdated.CreatedUpdatedOptions;
import jaltenix.css.report.runoption.options.differences.DifferencesOption;
import jaltenix.css.report.runoption.options.differences.ExcludeDataInSecondSourceOnlyOption;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Resolves the selected run options
 *
 */
public class RunOptionResolver {

    /*
     * These run options are only kept for the comparison run types
     */
    private static final Set<RunOptionEnum> COMPARISON_SPECIFIC_RUN_OPTIONS =
        Set.of(RunOptionEnum.DIFFERENCE_OPTION);

    /**
     * Resolves the passed in run options against the run context and returns the valid ones
     *
     * @param pInput The report orchestration input
     * @return Run options resolved and populated
     */
    public List<? extends OutputRunOption> resolve(final ProcessOrchestratorInput pInput) {
        // Refinement must happen before any option is built, so every option sees the same merged
        // and filtered values rather than the raw user input.
        final Map<RunOptionEnum, Serializable> runOptions = refineRunOptions(pInput);

        // One context is shared by all options, so each one is judged against the same run type.
        final RunOptionContext ctx = new RunOptionContext(pInput.getRunType());

        // The list keeps the order of this stream, so options appear in this sequence downstream.
        // Stream.toList returns an unmodifiable list. An option whose isValid is false is silently
        // left out, so an empty list is possible.
        return Stream.<OutputRunOption> of(
            getLanguageOption(runOptions, ctx)
            , getCreatedUpdatedOptions(runOptions, ctx)
            , getSeededDataOptions(runOptions, ctx)
            , getIndentChildRecordsOptions(runOptions, ctx)
            , getShowInactiveRecordsOption(runOptions, ctx)
            , getShowDefaultMenuPathOption(runOptions, ctx)
            , getShowFieldsWithNoValuesOption(runOptions, ctx)
            , getShowHistoryFieldsOption(runOptions, ctx)
            , getShowFieldsNotImplementedOption(runOptions, ctx)
            , getExcludeDataInSecondSourceOnlyOption(runOptions, ctx)
            , getDifferencesOption(runOptions, ctx)
            , getShowTranslationsOption(runOptions, ctx)
            , getSplitMaxFileSizeOption(runOptions, ctx)
            , getShowDateTrackedDataOption(runOptions, ctx)
            , getShowFlexFieldCodeMeaningOption(runOptions, ctx)
            , getExcludeStepsWithNoDataOption(runOptions, ctx)
        )
                .filter(OutputRunOption::isValid)
                .toList();
    }

    /**
     * Each factory method only constructs its option from the shared map and context, and all
     * validation and value lookup happens inside the option class. These methods exist as override
     * points, for example to return a test double or a subclass.
     */
    protected ExcludeStepsWithNoDataOptions getExcludeStepsWithNoDataOption(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        return new ExcludeStepsWithNoDataOptions(runOptions, pCtx);
    }

    protected ShowFlexFieldCodeMeaningOption getShowFlexFieldCodeMeaningOption(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        // Receives the full refined map, so this option can read keys beyond its own, such as the
        // internal CONFIG_ prefixed entries a run type may infer.
        return new ShowFlexFieldCodeMeaningOption(runOptions, pCtx);
    }

    protected ShowDateTrackedDataOption getShowDateTrackedDataOption(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        return new ShowDateTrackedDataOption(runOptions, pCtx);
    }

    protected SplitMaxFileSizeOption getSplitMaxFileSizeOption(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        return new SplitMaxFileSizeOption(runOptions, pCtx);
    }

    protected ShowTranslationsOption getShowTranslationsOption(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        return new ShowTranslationsOption(runOptions, pCtx);
    }

    protected DifferencesOption getDifferencesOption(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        // The DIFFERENCE_OPTION key is already absent here for non-comparison run types, so this
        // option only sees a difference value when the run type is a comparison.
        return new DifferencesOption(runOptions, pCtx);
    }

    protected ExcludeDataInSecondSourceOnlyOption getExcludeDataInSecondSourceOnlyOption(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        return new ExcludeDataInSecondSourceOnlyOption(runOptions, pCtx);
    }

    protected ShowFieldsNotImplementedOption getShowFieldsNotImplementedOption(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        return new ShowFieldsNotImplementedOption(runOptions, pCtx);
    }

    protected ShowHistoryFieldsOption getShowHistoryFieldsOption(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        return new ShowHistoryFieldsOption(runOptions, pCtx);
    }

    protected ShowFieldsWithNoValuesOption getShowFieldsWithNoValuesOption(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        return new ShowFieldsWithNoValuesOption(runOptions, pCtx);
    }

    protected ShowDefaultMenuPathOption getShowDefaultMenuPathOption(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        return new ShowDefaultMenuPathOption(runOptions, pCtx);
    }

    protected ShowInactiveRecordsOption getShowInactiveRecordsOption(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        return new ShowInactiveRecordsOption(runOptions, pCtx);
    }

    protected IndentChildRecordsOptions getIndentChildRecordsOptions(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        return new IndentChildRecordsOptions(runOptions, pCtx);
    }

    protected SeededDataOptions getSeededDataOptions(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        return new SeededDataOptions(runOptions, pCtx);
    }

    protected CreatedUpdatedOptions getCreatedUpdatedOptions(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        return new CreatedUpdatedOptions(runOptions, pCtx);
    }

    protected LanguageOption getLanguageOption(
        final Map<RunOptionEnum, Serializable> runOptions
        , final RunOptionContext pCtx) {
        // Listed first in resolve, so when valid it leads the returned list.
        return new LanguageOption(runOptions, pCtx);
    }

    private Map<RunOptionEnum, Serializable> refineRunOptions(final ProcessOrchestratorInput pInput) {
        // The map is copied so that the putAll and remove calls below never change the caller's
        // input map.
        final Map<RunOptionEnum, Serializable> refinedRunOptions = new HashMap<>(pInput.getRunOptions());

        // Inferred options overwrite user-supplied values for the same key. For example, if the
        // user passes SHOW_SEEDED_DATA=false and the run type infers SHOW_SEEDED_DATA=true, the
        // refined map holds true.
        refinedRunOptions.putAll(pInput.getRunType().getInferredRunOptions());

        // Only COMPARE_ENVIRONMENT and COMPARE_ENTITY keep the comparison-specific options.
        // Because this check runs after the merge, even a DIFFERENCE_OPTION inferred by a
        // non-comparison run type is removed.
        if ((CSSRunTypeEnum.COMPARE_ENVIRONMENT != pInput.getRunType()) && (CSSRunTypeEnum.COMPARE_ENTITY != pInput.getRunType())) {
            // Removing a key that is not present has no effect, so this step is harmless when the
            // user never set the option.
            COMPARISON_SPECIFIC_RUN_OPTIONS.forEach(refinedRunOptions::remove);
        }

        return refinedRunOptions;
    }

}
