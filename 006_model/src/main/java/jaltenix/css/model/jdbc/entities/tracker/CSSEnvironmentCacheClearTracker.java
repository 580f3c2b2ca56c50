package jaltenix.css.model.jdbc.entities.tracker;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRowCommitTracker;
import jaltenix.css.model.cache.CSSEnvironmentCache;
import jaltenix.css.model.cache.EnvironmentHealthCache;

/**
 * Clears the cached environment instances and their health once the change is committed, since
 * they were made by the plugin that was active before.
 */
public class CSSEnvironmentCacheClearTracker extends FlexDBRowCommitTracker {

    @Override
    public boolean isDuplicate(FlexDBRowCommitTracker pOtherTracker) {
        // Any other instance counts as a duplicate, because each one clears the same two caches in
        // full.
        return pOtherTracker instanceof CSSEnvironmentCacheClearTracker;
    }

    @Override
    public void afterCommit() {
        CSSEnvironmentCache.singleton().clearCache();
        EnvironmentHealthCache.singleton().clearCache();
    }
}
