package jaltenix.core.security.cache;

import jaltenix.ff.common.core.utils.TimedCache;

import java.time.Duration;

/**
 * Keys for which something was recorded within the last hour, so that it is written once an hour
 * and not on every request.
 */
class RecordedRecentlyCache {
	/**
	 * Entries expire after one hour (3,600,000 ms).
	 */
	private final TimedCache<String, Boolean> mCache = new TimedCache<>(Duration.ofHours(1).toMillis());

	/**
	 * Whether the key was recorded in this period; if not, it counts as recorded from now on.
	 */
	synchronized boolean isRecorded(String pKey) {
		// Synchronized so that check and put are one step: of two concurrent callers, only one
		// gets false.
		if (mCache.get(pKey) != null) {
			return true;
		}
		mCache.put(pKey, Boolean.TRUE);
		return false;
	}
}
