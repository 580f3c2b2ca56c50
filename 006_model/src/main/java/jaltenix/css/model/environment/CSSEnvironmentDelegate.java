/*
 * Wraps another CSSEnvironment and forwards every call to it unchanged, except entity lookups and
 * field list lookups. Those two are answered from in-memory Guava caches, keyed by a string built
 * from the call's arguments. On a cache miss the wrapped environment is queried once. The result
 * is sorted, entities by name and list items case-insensitively by label, then stored for 60
 * minutes after writing. The wrapper also carries two mutable lists of referenced credential ids
 * and store ids for callers to fill.
 */
package jaltenix.css.model.environment;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.pojo.CSSListDataSql;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Delegate for the CSSEnvironment. Passes all calls on to the wrapped environment and
 * caches entity and filter list lookups.
 */
public class CSSEnvironmentDelegate extends CSSEnvironment {

	private static final FlexLogger LOG = FlexLogger.getLogger(CSSEnvironmentDelegate.class.getName());

	private final CSSEnvironment mDelegate;
	
	/**
	 * Entries expire 60 minutes after they are put, however often they are read. No size bound is
	 * set, so memory use grows with the number of distinct cache keys seen within that window.
	 */
	private final Cache<String, List<ModuleEntity>> mEntityCache = CacheBuilder.newBuilder().expireAfterWrite(60, TimeUnit.MINUTES).build();
	/**
	 * Holds the sorted TreeSet built in getFieldListData, under the same 60-minute write expiry
	 * and with no size bound.
	 */
	private final Cache<String, Set<CSSListItem>> mFilterCache = CacheBuilder.newBuilder().expireAfterWrite(60, TimeUnit.MINUTES).build();
	
	/* Array List of Credential Ids and Store Ids referenced in the Environment as a Credential Reference */

	private final List<Long> mRefCredentialIds = new ArrayList<>();
	/**
	 * Neither list is read or written inside this class. The getters hand out these same
	 * instances, so callers fill and read them directly.
	 */
	private final List<Long> mRefCredentialStoreIds = new ArrayList<>();
	
	/**
	 * Constructor for the CSSEnvironmentDelegate
	 * @param pEnvironment the base environment to delegate activities to
	 */
	public CSSEnvironmentDelegate(CSSEnvironment pEnvironment) {
		// The base constructor gets a fixed string and an empty map. The overridden methods below
		// use mDelegate rather than that base state.
		super("Proxy", Map.of());
		mDelegate = pEnvironment;
	}
	
	/**
	 * Grabs the delegate instance
	 * @param <T> the class of the delegate you wanna grab
	 * @return the current delegate
	 */
	@SuppressWarnings("unchecked")
	public <T extends CSSEnvironment> T getDelegate() {
		// Unchecked cast: a wrong T is not caught here. It raises ClassCastException at the
		// caller, where the result is assigned.
		return (T) mDelegate;
	}

	@Override
	public Integer getTotalCount(ModuleStepFetchContext pFetchContext) throws EnvironmentConnectionException, EnvironmentFetchingException {
		return mDelegate.getTotalCount(pFetchContext);
	}

	@Override
	public Stream<DataRecord> getData(ModuleStepFetchContext pFetchContext) throws EnvironmentConnectionException, EnvironmentFetchingException {
		return mDelegate.getData(pFetchContext);
	}

	@Override
	public CSSDataSource.DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField pField) {
		return mDelegate.getMillisecondsFromDateTimeField(pField);
	}

	@Override
	public Map<String, Serializable> getTranslationData(SqlTranslationProcessConfig pSql, Map<String, String> pReplacementTokens) throws EnvironmentFetchingException, EnvironmentConnectionException {
		return mDelegate.getTranslationData(pSql, pReplacementTokens);
	}

	@Override
	public List<ModuleEntity> getEntities(EntityType pEntityType, Map<String, String> pReplacementTokens) throws EnvironmentConnectionException, EnvironmentFetchingException {
		String methodName = "getEntities";
		
		String cacheKey = getEntityCacheKey(pEntityType, pReplacementTokens);
		
		// A hit returns the stored list without calling the delegate, so the result can be up to
		// 60 minutes old.
		if (mEntityCache.asMap().containsKey(cacheKey)) {
			return mEntityCache.getIfPresent(cacheKey);
		}
		LOG.logFinest(methodName, "Cache miss for environment entities {0}", new Object[]{cacheKey});
		
		// The delegate's list must be non-null, and every entity name must be non-null for the
		// natural String ordering. Stream.toList returns an unmodifiable list, so callers cannot
		// change the order or membership of the cached entries.
		List<ModuleEntity> fetchedResults = mDelegate.getEntities(pEntityType, pReplacementTokens)
			.stream()
			.sorted(Comparator.comparing(ModuleEntity::getName))
			.toList();
		
		mEntityCache.put(cacheKey, fetchedResults);
		return fetchedResults;
	}

	@Override
	public Set<CSSListItem> getFieldListData(ModuleStep pModuleStep, ModuleStepField pField, Map<String, String> pReplacementTokens) throws EnvironmentConnectionException, EnvironmentFetchingException {
		String methodName = "getFieldListData";
		
		String cacheKey = getFilterCacheKey(pModuleStep, pField, pReplacementTokens);
		
		// A hit skips the delegate and returns the same set instance that earlier callers
		// received.
		if (mFilterCache.asMap().containsKey(cacheKey)) {
			return mFilterCache.getIfPresent(cacheKey);
		}
		LOG.logFinest(methodName, "Cache miss for environment filter data {0}", new Object[]{cacheKey});
		
		// The TreeSet removes duplicates by lowercased label, and every label must be non-null.
		// For example, if the delegate returns the labels "Apple" and "apple", only one of them is
		// kept. Unlike the list in getEntities, this cached set is mutable and shared with each
		// caller.
		Set<CSSListItem> fetchedResults = mDelegate.getFieldListData(pModuleStep, pField, pReplacementTokens)
			.stream()
			.collect(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(li -> li.getLabel().toLowerCase()))));
		
		mFilterCache.put(cacheKey, fetchedResults);
		return fetchedResults;
	}

	@Override
	public Set<CSSListItem> evalListData(List<CSSListDataSql> pListDataSqls) throws EnvironmentFetchingException, EnvironmentConnectionException {
		return mDelegate.evalListData(pListDataSqls);
	}

	@Override
	public boolean checkConditionExists(SQLCheckExistsConditionConfig pConfig) {
		return mDelegate.checkConditionExists(pConfig);
	}

	@Override
	public String getLanguageDisplayName(String pLanguage) throws EnvironmentConnectionException, EnvironmentFetchingException {
		return mDelegate.getLanguageDisplayName(pLanguage);
	}

	@Override
	public <T> List<T> fetchDataForSql(String pSql, Function<Map<String, Object>, T> pRowMapper) throws EnvironmentFetchingException, EnvironmentConnectionException {
		return mDelegate.fetchDataForSql(pSql, pRowMapper);
	}

	private String getEntityCacheKey(EntityType pEntityType, Map<String, String> pReplacementTokens) {
		// For entity code ABC and tokens {x=1}, the key is "ABC | {x=1}". The key relies on the
		// map's toString, so a token map that iterates its entries in a different order yields a
		// different key and a separate cache entry.
		return String.format("%s | %s", pEntityType.getCode(), pReplacementTokens.toString());
	}

	private String getFilterCacheKey(ModuleStep pModuleStep, ModuleStepField pField, Map<String, String> pReplacementTokens) {
		// Adding the field code keeps the fields of one step in separate entries, e.g. "S1 | F1 |
		// {}" for empty tokens.
		return String.format("%s | %s | %s", pModuleStep.getCode(), pField.getCode(), pReplacementTokens.toString());
	}

	public List<Long> getRefCredentialIds() {
		return mRefCredentialIds;
	}

	public List<Long> getRefCredentialStoreIds() {
		return mRefCredentialStoreIds;
	}

	@Override
	public void cleanup(){
		String methodName = "cleanup";
		LOG.logInfo(methodName, "Invoke cleanup on {0}", new Object[]{this.mDelegate});
		// Only the wrapped environment is cleaned up. Both caches keep their entries until they
		// expire.
		this.mDelegate.cleanup();
	}
}
