/*
 * Walks a preference group tree depth first and hands each preference to a caller-supplied
 * function, visiting every child group's preferences before the group's own. The async variant
 * gathers the futures that the function returns into a shared list, waits for all of them, and
 * then empties the list so the instance can run again.
 */
package jaltenix.css.report.userpreferences;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Traverses through the CSS User Preferences hierarchy
 */
public class UserPreferencesIterator
{
  private final UserPreferencesGroup mUserPreferences;
  /**
   * Filled by the recursion of one asyncOnEach call and emptied at its end.
   */
  private final List<CompletableFuture<Void>> mProcesses = new ArrayList<>();

  public UserPreferencesIterator(UserPreferencesGroup pUserPreferences)
  {
    mUserPreferences = pUserPreferences;
  }

  public void asyncOnEach(Function<? super UserPreference, CompletableFuture<Void>> action)
  {
    asyncIterateSubGroups(mUserPreferences, action);

    CompletableFuture<Void> processesComplete = CompletableFuture.allOf(mProcesses.toArray(new CompletableFuture[0]));

    // Blocks the caller until every future finishes; if any finished exceptionally, join throws
    // CompletionException and the clear below does not run.
    processesComplete.join();

    mProcesses.clear();
  }

  private void asyncIterateSubGroups(UserPreferencesGroup pUserPreferences, Function<? super UserPreference, CompletableFuture<Void>> action)
  {
    // A null or empty child list is skipped, so a leaf group contributes only its own preferences.
    if (FlexCommonUtils.isNotEmpty(pUserPreferences.getSubGroupObjects()))
    {
      for (UserPreferencesGroup subGroup : pUserPreferences.getSubGroupObjects())
      {
        asyncIterateSubGroups(subGroup, action);
      }
    }
    if (FlexCommonUtils.isNotEmpty(pUserPreferences.getPreferences()))
    {
      for (UserPreference preference : pUserPreferences.getPreferences())
      {
        mProcesses.add(action.apply(preference));
      }
    }
  }

  public void onEach(Function<? super UserPreference, Void> action)
  {
    iterateSubGroups(mUserPreferences, action);
  }

  private void iterateSubGroups(UserPreferencesGroup pUserPreferences, Function<? super UserPreference, Void> action)
  {
    if (FlexCommonUtils.isNotEmpty(pUserPreferences.getSubGroupObjects()))
    {
      for (UserPreferencesGroup subGroup : pUserPreferences.getSubGroupObjects())
      {
        iterateSubGroups(subGroup, action);
      }
    }
    if (FlexCommonUtils.isNotEmpty(pUserPreferences.getPreferences()))
    {
      for (UserPreference preference : pUserPreferences.getPreferences())
      {
        action.apply(preference);
      }
    }
  }
}
