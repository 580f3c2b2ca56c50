/*
 * Carries the filters applied to a report step: filters defined on the step and filters chosen by
 * the user, each a list of StepFieldFilterValue, with getters that put empty lists in place of
 * null. Given a map of field code to ModuleStepField, it splits step filters by whether their
 * field has a comparison setting: that subset is computed once and cached until setStepFilters
 * replaces the step list.
 */
package jaltenix.css.report.process.input.filter;

import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StepFiltersInput implements Serializable {

    private static final long serialVersionUID = 8147752987448929327L;
    private List<StepFieldFilterValue> mStepFilters;
    /**
     * Cache of step filters whose field defines a comparison; null until first computed with a
     * non-empty map.
     */
    private List<StepFieldFilterValue> mComparisonStepFilters;
    private List<StepFieldFilterValue> mUserFilters;

    public StepFiltersInput(final List<StepFieldFilterValue> pStepFilters,
                            final List<StepFieldFilterValue> pUserFilters) {
        mStepFilters = pStepFilters;
        mUserFilters = pUserFilters;
    }

    public StepFiltersInput() {
        mStepFilters = new ArrayList<>();
        mUserFilters = new ArrayList<>();
    }

    public void setStepFilters(List<StepFieldFilterValue> pStepFilters) {
        this.mStepFilters = pStepFilters;
        // The cache was derived from the old step list, so it is dropped; user filters do not feed
        // it, so setUserFilters leaves it alone.
        mComparisonStepFilters = null;
    }

    public void setUserFilters(List<StepFieldFilterValue> pUserFilters) {
        this.mUserFilters = pUserFilters;
    }

    public List<StepFieldFilterValue> getStepFilters() {
        if (mStepFilters == null) {
            mStepFilters = new ArrayList<>();
        }
        return mStepFilters;
    }

    public List<StepFieldFilterValue> getUserFilters() {
        if (mUserFilters == null) {
            mUserFilters = new ArrayList<>();
        }
        return mUserFilters;
    }

    public List<StepFieldFilterValue> getComparisonFieldStepFilters(final Map<String, ModuleStepField> pFieldDefMap) {
        // The first call with a non-empty map fills the cache and later calls return it whatever
        // map they pass; with an empty map and no cache the result is null, and the toList result
        // cannot be modified.
        if (mComparisonStepFilters == null && FlexCommonUtils.isNotEmpty(pFieldDefMap)) {
            mComparisonStepFilters = getStepFilters()
                    .stream()
                    .filter(filter -> pFieldDefMap.containsKey(filter.getFieldCode())
                            && FlexCommonUtils.isNotEmpty(pFieldDefMap.get(filter.getFieldCode()).getComparison()))
                    .toList();
        }
        return mComparisonStepFilters;
    }

    public boolean hasUserOrNonComparisonFilters(final Map<String, ModuleStepField> pFieldDefMap) {
        // Reads as: user filters not empty, or (map not empty and some step filter lacks a
        // comparison); a code missing from the map counts as lacking one, and with an empty map
        // step filters never count.
        return FlexCommonUtils.isNotEmpty(getUserFilters()) ||
                FlexCommonUtils.isNotEmpty(pFieldDefMap) && getStepFilters().stream().anyMatch(filter -> {
                    ModuleStepField fieldDef = pFieldDefMap.get(filter.getFieldCode());
                    return fieldDef == null || FlexCommonUtils.isEmpty(fieldDef.getComparison());
                });
    }

    @Override
    public String toString() {
        return "StepFiltersInput{" +
                "mStepFilters=" + mStepFilters +
                ", mComparisonStepFilters=" + mComparisonStepFilters +
                ", mUserFilters=" + mUserFilters +
                '}';
    }
}
