package jaltenix.css.report.output.manager.strategy.report.comparison;

import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordDiff;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;

import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * A contract for classes used to handle the display of comparison differences based on user-specified conditions and filters
 */
public interface IComparisonBehavior {

    /**
     * Determines if this particular {@link DataRecord} should be hidden from the comparison report,
     * based on the specified parameters
     *
     * @param pMatch       a {@link DataRecordMatch} which contains all the various records to potentially-compare, and the step results
     * @param pMatchFilter any additional filters provided to this match result. Not relevant in all contexts
     * @return hide or show
     */
    boolean shouldHideRecord(DataRecordMatch pMatch, Predicate<DataRecordMatch> pMatchFilter);

    /**
     * Determines if this particular {@link ModuleStepField} should be hidden from {@link DataRecord} comparison,
     * based on the specified difference results.
     *
     * @param pFieldDef    a definition of the field under comparison
     * @param pDiffResult  the effective difference results from comparison
     * @param pRecordMatch the overall record match under comparison
     * @return hide or show
     */
    boolean shouldHideRecordField(ModuleStepField pFieldDef,
                                  @Nullable DataRecordDiff.FieldDiffResult pDiffResult,
                                  DataRecordMatch pRecordMatch);

    /**
     * Set option to automatically exclude white space differences from comparison
     *
     * @param pExcludeWhiteSpaceDifferences the boolean value to set
     * @return the resulting behavior
     */
    IComparisonBehavior withExcludeWhiteSpaceDifferences(final boolean pExcludeWhiteSpaceDifferences);
}
