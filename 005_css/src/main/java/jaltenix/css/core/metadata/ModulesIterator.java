package jaltenix.css.core.metadata;

import jaltenix.css.core.metadata.pojo.CSSModule;
import jaltenix.css.core.metadata.pojo.ModuleGroup;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Visits every module of a module group tree, sub-groups before the group's own modules.
 */
public class ModulesIterator {

    private final ModuleGroup mModuleGroup;

    public ModulesIterator(ModuleGroup pModuleGroup) {
        mModuleGroup = pModuleGroup;
    }

    /**
     * Starts the action for every module, then waits until all the returned futures complete.
     */
    public void onEach(Function<? super CSSModule, CompletableFuture<Void>> pAction) {
        // Collects the futures of the whole tree so the join below waits for all of them.
        List<CompletableFuture<Void>> processes = new ArrayList<>();
        iterate(mModuleGroup, pAction, processes);
        // Completes when every future has, and throws CompletionException if any failed. The
        // action must not return null.
        CompletableFuture.allOf(processes.toArray(CompletableFuture[]::new)).join();
    }

    private void iterate(ModuleGroup pGroup, Function<? super CSSModule, CompletableFuture<Void>> pAction,
                         List<CompletableFuture<Void>> pProcesses) {
        if (FlexCommonUtils.isNotEmpty(pGroup.getSubModuleGroups())) {
            // Depth first: sub-groups start before this group's own modules. Completion order is
            // not fixed.
            pGroup.getSubModuleGroups().forEach(subGroup -> iterate(subGroup, pAction, pProcesses));
        }
        if (FlexCommonUtils.isNotEmpty(pGroup.getModules())) {
            pGroup.getModules().forEach(module -> pProcesses.add(pAction.apply(module)));
        }
    }
}
