/*
 * Walks a tree of run option groups and applies an action to every option. The walk runs either on
 * the calling thread, or by collecting the futures the action returns and then blocking until all
 * of them complete. Both walks handle a group's subgroups, recursively, before the group's own
 * options.
 */
package jaltenix.css.report.runoption;

import jaltenix.css.core.metadata.pojo.RunOption;
import jaltenix.css.core.metadata.pojo.RunOptionsGroup;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class RunOptionsIterator
{
	private final RunOptionsGroup mRunOptions;
	/**
	 * Futures gathered during one asyncOnEach call; the list is cleared once they have all
	 * finished.
	 */
	private final List<CompletableFuture<Void>> mProcesses = new ArrayList<>();

	public RunOptionsIterator(final RunOptionsGroup pRunOptions) {
		mRunOptions = pRunOptions;
	}

	public void asyncOnEach(final Function<? super RunOption, CompletableFuture<Void>> action) {
		asyncIterateSubGroups(mRunOptions, action);

		// allOf combines every collected future, and join blocks the caller; if any future failed,
		// join throws a CompletionException before the list is cleared.
		CompletableFuture<Void> processesComplete = CompletableFuture.allOf(mProcesses.toArray(CompletableFuture[]::new));

		// Wait for everything to finish, then remove all the completed processes.
		processesComplete.join();
		mProcesses.clear();
	}

	private void asyncIterateSubGroups(final RunOptionsGroup pRunOptions,
										final Function<? super RunOption, CompletableFuture<Void>> action)
	{
		// Subgroups are handled before this group's options, so the deepest options are passed to
		// the action first.
		if (FlexCommonUtils.isNotEmpty(pRunOptions.getSubGroupObjects())) {
			for (RunOptionsGroup subGroup : pRunOptions.getSubGroupObjects()) {
				asyncIterateSubGroups(subGroup, action);
			}
		}

		if (FlexCommonUtils.isNotEmpty(pRunOptions.getOptions())) {
			for( RunOption option: pRunOptions.getOptions()) {
				mProcesses.add(action.apply(option));
			}
		}
	}

	/**
	 * Runs the action on each option in the same order on the calling thread and ignores its
	 * return value.
	 */
	public void onEach(final Function<? super RunOption, Void> action) {
		iterateSubGroups(mRunOptions, action);
	}

	private void iterateSubGroups(final RunOptionsGroup pRunOptions,
									final Function<? super RunOption, Void> action)
	{
		if (FlexCommonUtils.isNotEmpty(pRunOptions.getSubGroupObjects())) {
			for (RunOptionsGroup subGroup : pRunOptions.getSubGroupObjects()) {
				iterateSubGroups(subGroup, action);
			}
		}

		if (FlexCommonUtils.isNotEmpty(pRunOptions.getOptions())) {
			for( RunOption option: pRunOptions.getOptions()) {
				action.apply(option);
			}
		}
	}
}
