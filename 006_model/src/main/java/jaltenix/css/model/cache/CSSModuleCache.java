package jaltenix.css.model.cache;

import jaltenix.css.model.api.CacheAPI;
import jaltenix.css.model.api.internal.CSSAPIExecutor;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.pojo.ModuleDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A cache of known {@link ModuleDataObject} for each application type, keyed
 * by module code.
 */
public class CSSModuleCache {

	private static final FlexLogger LOG = FlexLogger.getLogger(CSSModuleCache.class.getName());

	private final Map<CSSApplicationTypeEnum, Map<String, ModuleDataObject>> mCache = new HashMap<>();

	/**
	 * The singleton instance of the cache.
	 */
	private static final CSSModuleCache sSingleton = new CSSModuleCache();

	/**
	 * Private!
	 */
	private CSSModuleCache() {

	}

	/**
	 * @return The singleton instance of this cache.
	 */
	public static CSSModuleCache singleton() {

		return sSingleton;

	}

	/**
	 * Clears the cache by the given application type. This removes all entries
	 * for the type.
	 *
	 * @param pApplicationType The type to clear.
	 */
	public synchronized void clear(CSSApplicationTypeEnum pApplicationType) {

		final String methodName = "clear";

		LOG.logFinestEntering(methodName, pApplicationType);

		// A null type clears nothing.
		if (pApplicationType != null) {

			LOG.logInfo(methodName, "Clearing module cache for application type {0}", pApplicationType);

			mCache.remove(pApplicationType);

		}

		LOG.logFinestExiting(methodName);

	}

	/**
	 * Returns the module with the given code and application type.
	 *
	 * @param pApplicationType The alias of modules to get.
	 * @param pModuleCode      The code of the the module to request.
	 * @return The module data object if any.
	 */
	public synchronized ModuleDataObject getModule(CSSApplicationTypeEnum pApplicationType, String pModuleCode) {

		// Make sure we've loaded the cache...
		ensureCache(pApplicationType);

		// If the load fails, ensureCache throws before this line, so the inner map is always
		// present here; an unknown code gives null.
		return mCache.get(pApplicationType).get(pModuleCode);

	}

	/**
	 * Ensures that the cache is loaded for the given application type.
	 *
	 * @param pApplicationType The alias to load
	 */
	private synchronized void ensureCache(CSSApplicationTypeEnum pApplicationType) {

		String methodName = "ensureCache";

		LOG.logFinestEntering(methodName);

		if (!mCache.containsKey(pApplicationType)) {

			loadModulesForApplicationType(pApplicationType);

		}

		LOG.logFinestExiting(methodName);

	}

	/**
	 * Loads the module cache for an application type
	 *
	 * @param pApplicationType The type to load for.
	 */
	private synchronized void loadModulesForApplicationType(CSSApplicationTypeEnum pApplicationType) {

		String methodName = "loadModulesForApplicationType";

		LOG.logFinestEntering(methodName, pApplicationType);

		List<ModuleDataObject> modules = CSSAPIExecutor.singleton().invoke(CacheAPI.class, pC -> pC.getModulesForApplicationType(pApplicationType));

		// toMap throws if two modules share a code, and in that case nothing is cached for the
		// type.
		mCache.put(pApplicationType, modules.stream().collect(Collectors.toMap(ModuleDataObject::getCode, Function.identity())));

		LOG.logFinestExiting(methodName);

	}

}
