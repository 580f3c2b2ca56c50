package jaltenix.css.model.cache;

import jaltenix.css.model.api.LicenseAPI;
import jaltenix.css.model.api.internal.CSSAPIExecutor;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of the license for the CSS core application.
 *
 */
public class LicenseCache {

	/**
	 * Private class name.
	 */
	private static final String CLZ_NAM = LicenseCache.class.getName();

	/**
	 * Private logger instance.
	 */
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	/**
	 * Private singleton instance.
	 */
	private static final LicenseCache sSingleton = new LicenseCache();

	/**
	 * Locks for updating data in the cache.
	 */
	private static final Object LICENSE_LOCK = new Object(), LICENSE_MODULES_LOCK = new Object();

	/**
	 * The license object for adapters.
	 */
	private LicenseDetails mLicense = null;

	/**
	 * The list of licensed modules by application type.
	 */
	private final Map<CSSApplicationTypeEnum, List<String>> mLicensedModules = new HashMap<>();

	/**
	 * Private!
	 */
	private LicenseCache() {

	}

	/**
	 * Returns the singleton instance of this cache.
	 *
	 * @return The cache instance
	 */
	public static LicenseCache singleton() {

		return sSingleton;

	}

	/**
	 * Clears the license cache.
	 */
	public void clear() {

		final String methodName = "clear";

		// Clear License first
		synchronized (LICENSE_LOCK) {

			LOG.logInfo(methodName, "Clear license details cache.");

			mLicense = null;

		}

		// Clear modules second
		synchronized (LICENSE_MODULES_LOCK) {

			LOG.logInfo(methodName, "Clear licensed modules cache.");

			mLicensedModules.clear();

		}

	}

	/**
	 * Clears the licensed modules cache for a given application type.
	 */
	public void clearLicensedModules(CSSApplicationTypeEnum pApplicationType) {

		final String methodName = "clearLicensedModules";

		// Clear modules
		synchronized (LICENSE_MODULES_LOCK) {

			LOG.logInfo(methodName, "Clear licensed modules cache for {0}.", pApplicationType);

			mLicensedModules.remove(pApplicationType);

		}

	}

	/**
	 * Gets the current license details from cache, retrieving them from the API the
	 * first time requested.
	 *
	 * @return The license details.
	 */
	public LicenseDetails getLicense() {

		final String methodName = "getLicense";

		synchronized (LICENSE_LOCK) {

			if (mLicense == null) {

				LOG.logInfo(methodName, "Load license details.");

				// If the load fails, this may leave mLicense null, so the next call tries the load
				// again.
				mLicense = CSSAPIExecutor.singleton().invoke(LicenseAPI.class, LicenseAPI::getCurrentLicense);

			}

			return mLicense;

		}

	}

	/**
	 * Returns whether the cached license allows debug commands. If the license
	 * hasn't been loaded yet, this method returns false without loading it.
	 *
	 * @return If we can debug.
	 */
	public boolean isDebugAllowedFromCache() {

		synchronized (LICENSE_LOCK) {

			if (mLicense == null) {

				return false;

			} else {

				// This only reads the cached value and never starts an API call, so it cannot
				// block on a load.
				return mLicense.getCustomerName() != null && mLicense.getCustomerName().startsWith("Acme");

			}

		}

	}

	/**
	 * Returns whether the license allows debug commands, loading the license
	 * if needed.
	 *
	 * @return If we can debug.
	 */
	public boolean isDebugAllowed() {

		final LicenseDetails license = getLicense();

		// This throws if the license cannot be loaded and getLicense returns null.
		return license.getCustomerName() != null && license.getCustomerName().startsWith("Acme");

	}

	/**
	 * Returns the list of licensed modules for a product.
	 *
	 * @param pApplicationType The application type to retrieve the licenses for.
	 * @return The licensed modules if any.
	 */
	public List<String> getLicensedModules(CSSApplicationTypeEnum pApplicationType) {

		final String methodName = "getLicensedModules";

		// Load modules if not cached yet
		synchronized (LICENSE_MODULES_LOCK) {

			List<String> list = mLicensedModules.get(pApplicationType);

			if (list == null) {

				LOG.logInfo(methodName, "Load licensed modules for {0}.", pApplicationType);

				// A null result is not cached, so every later call retries the load.
				list = CSSAPIExecutor.singleton().invoke(LicenseAPI.class, pC -> pC.getLicensedModules(pApplicationType));

				mLicensedModules.put(pApplicationType, list);

			}

			return list;

		}

	}

}
