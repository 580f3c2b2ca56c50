/*
 * Orders migration steps into groups so that each step comes after every step it depends on from
 * the same input list. group resets the shared fields. Each pass then takes all remaining steps
 * whose in-list dependencies are already placed, appends them as one group and marks them placed.
 * The fields are shared, so one instance must not run group on two threads at once.
 */
package jaltenix.css.migration;

import jaltenix.css.core.metadata.pojo.ModuleStepDependency;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MigrationStepGrouper {

    private record DepMapKey(String moduleCode, String stepCode) {}

    /**
     * The counter starts at 1 and stops below this value, so at most 99 groups are built; a longer
     * dependency chain also ends in the exception.
     */
    private static final int MAX_DEPENDENCY_DEPTH = 100;

    /**
     * Used as a set: only 0 is ever stored, and only containsKey is read.
     */
    private Map<DepMapKey, Integer> mPlacedSteps = new HashMap<>();
    private Set<DepMapKey> mAllSteps = new HashSet<>();
    private List<List<MigrationStep>> mOutput = new ArrayList<>();

    public MigrationStepGrouper() {

    }

    public List<List<MigrationStep>> group(List<MigrationStep> pSteps) {
        mPlacedSteps = new HashMap<>();
        mAllSteps = pSteps.stream().map(this::toMapKey).collect(Collectors.toSet());
        mOutput = new ArrayList<>();
        List<MigrationStep> workingSteps = new ArrayList<>(pSteps);

        int iterationDepth = 1;
        while (!workingSteps.isEmpty() && iterationDepth < MAX_DEPENDENCY_DEPTH) {
            // Steps placed in this pass are not seen until toList finishes, so steps in one group
            // never depend on each other. For example, A with no dependencies, B needing A and C
            // needing B give the groups [A], [B], [C].
            List<MigrationStep> validDependenciesForGroup = workingSteps.stream().filter(this::allDependentsPlaced).toList();
            workingSteps.removeAll(validDependenciesForGroup);
            // If no step qualifies, as with a cycle or a step that depends on its own key, an
            // empty group is still added on each pass until the limit, and then group throws.
            addOutputGroup(validDependenciesForGroup);
            iterationDepth++;
        }

        if (!workingSteps.isEmpty()) {
            throw new FlexRuntimeException("Circular dependencies likely detected: " + workingSteps);
        }

        return mOutput;
    }

    private void addOutputGroup(List<MigrationStep> pSteps) {
        mOutput.add(pSteps);
        pSteps.forEach(ms -> mPlacedSteps.put(toMapKey(ms), 0));
    }

    private DepMapKey toMapKey(MigrationStep pStep) {
        return new DepMapKey(pStep.getModuleStep().getBaseModule(), pStep.getModuleStep().getBaseTopLevelStep());
    }

    private boolean allDependentsPlaced(MigrationStep pStep) {
        List<ModuleStepDependency> dependents = pStep.getModuleStep().getBaseTopLevelStepObject().getDependentSteps();
        if (FlexCommonUtils.isEmpty(dependents)) {
            return true;
        }

        return dependents.stream().allMatch(dp -> {
            DepMapKey stepKey = new DepMapKey(dp.getBaseModule(), dp.getBaseTopLevelStep());
            // Dependencies outside the current step set do not block placement
            if (!mAllSteps.contains(stepKey)) {
                return true;
            }
            return mPlacedSteps.containsKey(stepKey);
        });
    }

}
