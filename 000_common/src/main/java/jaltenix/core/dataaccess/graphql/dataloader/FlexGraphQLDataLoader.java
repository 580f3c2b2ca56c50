package jaltenix.core.dataaccess.graphql.dataloader;

import jaltenix.ff.common.core.logging.FlexLogger;

import graphql.schema.DataFetchingEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.dataloader.BatchLoaderWithContext;
import org.dataloader.DataLoader;
import org.dataloader.DataLoaderFactory;
import org.dataloader.DataLoaderOptions;

/**
 * Batches the loads of one request: the keys collected while a level of the query is resolved
 * are read with one getIN call and matched back to the keys with getPrimaryKey.
 *
 * @param <T> the loaded value (may itself be a list, for one-to-many loaders)
 * @param <K> the key
 */
public abstract class FlexGraphQLDataLoader<T, K> {

	private static final String CLZ_NAM = FlexGraphQLDataLoader.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	/**
	 * The name the loader is registered under; fetchers pass it to getDataLoader.
	 */
	public abstract String getKey();

	/**
	 * Reads the values for the keys, in any order.
	 *
	 * @param pKeys distinct, non-null keys
	 * @param pDataFetchingEnvironment the environment of the first load that passed one, or null
	 */
	protected abstract List<T> getIN(List<K> pKeys, DataFetchingEnvironment pDataFetchingEnvironment);

	/**
	 * The key a loaded value answers.
	 */
	public abstract K getPrimaryKey(T pItem);

	/**
	 * A new data loader for one request. Caching is off because callers load null keys, which a
	 * caching loader refuses; duplicate keys are still read once per batch.
	 */
	public DataLoader<K, T> newDataLoader() {
		// The key contexts are what callers passed to load along with each key.
		BatchLoaderWithContext<K, T> batch = (keys, env) -> {
			// Only the first environment found is used; getIN sees the arguments of that load
			// alone.
			DataFetchingEnvironment dfe = (DataFetchingEnvironment) env.getKeyContextsList().stream()
					.filter(DataFetchingEnvironment.class::isInstance)
					.findFirst()
					.orElse(null);
			return CompletableFuture.completedFuture(loadBatch(keys, dfe));
		};
		// Without caching, every load in a batch reaches loadBatch, including repeated keys.
		return DataLoaderFactory.newDataLoader(batch, DataLoaderOptions.newOptions().setCachingEnabled(false));
	}

	/**
	 * Reads the distinct non-null keys through getIN and returns one value per key, null where
	 * nothing was found.
	 */
	private List<T> loadBatch(List<K> pKeys, DataFetchingEnvironment pEnv) {
		final String METHOD_NAME = "loadBatch";
		LOG.logFineEntering(METHOD_NAME, getKey(), pKeys);
		// LinkedHashSet drops repeats but keeps first-seen order, and nulls are removed. Example:
		// keys [3, null, 3, 5] give getIN([3, 5]) and the result [v3, null, v3, v5].
		List<K> distinct = new ArrayList<>(new LinkedHashSet<>(pKeys));
		distinct.removeIf(Objects::isNull);
		Map<K, T> byKey = new HashMap<>();
		// getIN is never called with an empty list, for example when every key is null.
		if (!distinct.isEmpty()) {
			for (T item : getIN(distinct, pEnv)) {
				// Null items and items without a key are ignored. When two items share a key, the
				// later one wins.
				K key = item == null ? null : getPrimaryKey(item);
				if (key != null) {
					byKey.put(key, item);
				}
			}
		}
		// DataLoader requires one value per requested key, in the same order and including repeats
		// and nulls.
		List<T> result = new ArrayList<>(pKeys.size());
		for (K key : pKeys) {
			result.add(key == null ? null : byKey.get(key));
		}
		LOG.logFineExiting(METHOD_NAME, result.size());
		return result;
	}
}
