package jaltenix.css.model.cache;

import jaltenix.css.core.environment.CSSEnvironmentTestResponse;
import jaltenix.css.model.api.EnvironmentAPI;
import jaltenix.css.model.api.internal.CSSAPIExecutor;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.TimedCache;

/**
 * The health cache of environments.
 */
public class EnvironmentHealthCache {

	/**
	 * Private logger instance.
	 */
	private static final FlexLogger LOG = FlexLogger.getLogger(EnvironmentHealthCache.class.getName());

	/**
	 * The singleton instance.
	 */
	private static final EnvironmentHealthCache sSingleton = new EnvironmentHealthCache();

	/**
	 * A cache of the health statuses of each environment.
	 */
	private final TimedCache<Long, CSSEnvironmentTestResponse> mCache = new TimedCache<>(1000 * 60 * 15);

	/**
	 * Private!
	 */
	private EnvironmentHealthCache() {

	}

	/**
	 * @return The singleton instance of the cache.
	 */
	public static EnvironmentHealthCache singleton() {

		return sSingleton;

	}

	/**
	 * Clears the cached status of the given environment.
	 */
	public synchronized void clearCache(Long pEnvironmentId) {

		final String methodName = "clearCache";

		LOG.logInfo(methodName, "Clear Cache for {0}", pEnvironmentId);

		mCache.remove(pEnvironmentId);

	}

	/**
	 * Clears the entire cache
	 */
	public synchronized void clearCache() {

		final String methodName = "clearCache";

		LOG.logInfo(methodName, "Clear Cache.");

		mCache.clear();

	}

	/**
	 * Updates the cached health status of an environment. Nothing is updated if
	 * either argument is null.
	 *
	 * @param pEnvironmentId The environment ID to update.
	 * @param pResponse      The updated health status.
	 */
	public synchronized void updateEnvironmentStatus(Long pEnvironmentId, CSSEnvironmentTestResponse pResponse) {

		if (pEnvironmentId != null && pResponse != null) {

			final String methodName = "updateEnvironmentStatus";

			LOG.logInfo(methodName, "Updating health status for environment {0}", pEnvironmentId);

			mCache.put(pEnvironmentId, pResponse);

		}

	}

	/**
	 * Returns the current status of the given environment, using a cached object if
	 * one is available. Note that the cached object is cleared when:
	 * <ul>
	 * <li>The environment's entry is cleared in this cache</li>
	 * <li>The cached object expires, using the TTL of the cache (15 minutes)</li>
	 * </ul>
	 * In all other cases, the cached object is returned.
	 *
	 * @param pEnvironmentId The environment ID to get the status for.
	 * @return The environment test response.
	 */
	public synchronized CSSEnvironmentTestResponse get(Long pEnvironmentId) {

		// Start with the cache
		CSSEnvironmentTestResponse entry = mCache.get(pEnvironmentId);

		// Check if we've got a response otherwise
		if (entry == null) {

			// Test the environment and update the cache...
			entry = CSSAPIExecutor.singleton().invoke(EnvironmentAPI.class, pC -> pC.testConnection(pEnvironmentId));

			// Note that we always place a response in cache, though the response might have health issues.
			mCache.put(pEnvironmentId, entry);

		}

		return entry;

	}

	/**
	 * Gets an environment's health status from a cache if it exists. Otherwise
	 * returns null.
	 *
	 * @param pEnvironmentId The ID of the environment to check health of.
	 * @return The environment test object response or null if it was never tested.
	 */
	public synchronized CSSEnvironmentTestResponse getIfCached(Long pEnvironmentId) {

		return mCache.get(pEnvironmentId);

	}

}
