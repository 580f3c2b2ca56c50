package jaltenix.css.model.cache;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.model.api.EnvironmentAPI;
import jaltenix.css.model.api.internal.CSSAPIExecutor;
import jaltenix.css.model.environment.CSSEnvironmentDelegate;
import jaltenix.css.model.jdbc.generated.queries.environment.EnvironmentCredentialUsageQueryResultRow;
import jaltenix.css.model.plugin.PluginIntegration;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.EnvironmentWithProperties;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of CSS Environment objects, mapping which work with the CSS Apps on
 * a particular environment.
 */
public class CSSEnvironmentCache {

	/**
	 * Private logger instance...
	 */
	private static final FlexLogger LOG = FlexLogger.getLogger(CSSEnvironmentCache.class.getName());

	/**
	 * A cache of CSS Environments to their delegates, keyed by environment ID.
	 */
	private final Map<Long, CSSEnvironmentDelegate> mEnvironmentCache = new HashMap<>();

	/**
	 * Singleton instance of the cache. Avoids multiple non-consolidated caches.
	 */
	private static final CSSEnvironmentCache sSingleton = new CSSEnvironmentCache();

	/**
	 * Private!
	 */
	private CSSEnvironmentCache() {
	}

	/**
	 * @return The singleton instance of the cache.
	 */
	public static CSSEnvironmentCache singleton() {

		return sSingleton;

	}

	/**
	 * Clears the cache, invoking cleanup on every cached delegate.
	 */
	public synchronized void clearCache() {

		final String methodName = "clearCache";

		LOG.logInfo(methodName, "Clear Cache.");

		// Cleanup runs before the map is cleared; a delegate whose cleanup throws is still
		// removed.
		mEnvironmentCache.values().forEach(this::invokeCleanup);

		mEnvironmentCache.clear();

	}

	/**
	 * Clears the cache of all environments that use the given credential ID.
	 *
	 * @param pCredentialId The ID of the credential to clear from.
	 */
	public synchronized void clearForCredentialId(Long pCredentialId) {

		final String methodName = "clearForCredentialId";

		// An environment found through one of its credentials also loses its health status, so the
		// next health check tests it again.
		mEnvironmentCache.entrySet().removeIf(pEntry -> {
			if (pEntry.getValue().getRefCredentialIds().contains(pCredentialId)) {
				LOG.logInfo(methodName, "Clear CSSEnvironmentCache for environment {0} as credential {1} was cleared.",
					pEntry.getKey(), pCredentialId);
				EnvironmentHealthCache.singleton().clearCache(pEntry.getKey());
				invokeCleanup(pEntry.getValue());
				return true;
			} else {
				return false;
			}
		});

	}

	/**
	 * Attempts to invoke the cleanup method on an environment delegate.
	 * @param pCSSEnvironmentDelegate The env delegate to call cleanup on.
	 */
	private void invokeCleanup(CSSEnvironmentDelegate pCSSEnvironmentDelegate) {
		try {
			pCSSEnvironmentDelegate.cleanup();
		} catch (Exception e) {
			// Cleanup failures are ignored.
		}
	}

	/**
	 * Clears the cache of all environments that use the given credential store
	 * ID.
	 *
	 * @param pCredentialStoreId The ID of the credential store to clear from.
	 */
	public synchronized void clearForCredentialStoreId(Long pCredentialStoreId) {

		final String methodName = "clearForCredentialStoreId";

		mEnvironmentCache.entrySet().removeIf(pEntry -> {
			if (pEntry.getValue().getRefCredentialStoreIds().contains(pCredentialStoreId)) {
				LOG.logInfo(methodName, "Clear CSSEnvironmentCache for environment {0} as credential store {1} was cleared.",
					pEntry.getKey(), pCredentialStoreId);
				EnvironmentHealthCache.singleton().clearCache(pEntry.getKey());
				invokeCleanup(pEntry.getValue());
				return true;
			} else {
				return false;
			}
		});

	}

	/**
	 * Returns a css environment based on the given environment ID.
	 *
	 * @param pEnvironmentId The ID of the environment to get.
	 * @return The cached or new CSSEnvironment object for querying data.
	 */
	public synchronized CSSEnvironment getCSSEnvironment(Long pEnvironmentId) {

		return getCSSEnvironmentDelegate(pEnvironmentId).getDelegate();
	}

	/**
	 * Returns a css environment with its reference objects based on the given environment ID.
	 *
	 * @param pEnvironmentId The ID of the environment to get.
	 * @return The cached or new CSSEnvironment object for querying data.
	 */
	public synchronized CSSEnvironmentDelegate getCSSEnvironmentDelegate(Long pEnvironmentId) {

		final String methodName = "getCSSEnvironment";

		// computeIfAbsent runs inside the cache lock, so loading one environment blocks all cache
		// access until two API round trips and the setup finish.
		return mEnvironmentCache.computeIfAbsent(pEnvironmentId, pEnv -> {

			LOG.logInfo("getCSSEnvironment", "CSSEnvironment for ID {0} not found in cache - initializing it.", pEnvironmentId);

			// If the environment cannot be loaded, invoke may return null and the next line's
			// dereference throws; computeIfAbsent then leaves no entry, so the load is tried again
			// on the next request.
			final EnvironmentWithProperties environmentWithProperties = CSSAPIExecutor.singleton().invoke(EnvironmentAPI.class,
				pE -> pE.getEnvironmentWithProperties(pEnvironmentId));

			final List<EnvironmentCredentialUsageQueryResultRow> credentialUsageRows = CSSAPIExecutor.singleton().invoke(EnvironmentAPI.class,
				pE -> pE.getCredentialUsageForEnvironment(pEnvironmentId));

			final PluginIntegration plugin = PluginIntegrationFactory.getInstance(environmentWithProperties.getApplicationType());

			final CSSEnvironment environmentInstance = plugin.getEnvironmentInstance(environmentWithProperties.getName(), environmentWithProperties.getProperties());

			try {

				plugin.runStatement(() -> {
					environmentInstance.setup();
					return null;
				});

			} catch (Exception e) {

				// A setup failure is only logged, and the environment is still cached and
				// returned.
				LOG.logWarning(methodName, e, "Ignore setup failure for {0}", environmentInstance);

			}

			CSSEnvironmentDelegate delegate = new CSSEnvironmentDelegate(environmentInstance);

			for (EnvironmentCredentialUsageQueryResultRow row : credentialUsageRows) {

				delegate.getRefCredentialIds().add(row.getCredentialId());
				// These ID sets are what clearForCredentialId and clearForCredentialStoreId match
				// against when deciding what to evict.
				delegate.getRefCredentialStoreIds().add(row.getCredentialStoreId());

			}

			return delegate;

		});

	}

}
