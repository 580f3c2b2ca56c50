/*
 * In-memory Shiro cache whose entries expire ten minutes after they were last put. Each value is
 * wrapped in a FlexShiroCacheData that stamps its creation time. get and remove unwrap that
 * wrapper and answer null once it has expired, while size, keys and values work from a snapshot of
 * the live entries only. Expired entries stay in the backing map until they are removed, replaced
 * or cleared, and every public method is synchronized on the cache instance.
 */
package jaltenix.core.security.shiro.extension;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;
import org.apache.shiro.util.CollectionUtils;

public class FlexShiroCache implements Cache
{
    private final String mCacheName;

    private final Map<Object,FlexShiroCacheData> mMap;

    public FlexShiroCache(String pCacheName)
    {
        mMap = new HashMap<>();
        mCacheName = pCacheName;
    }


    /**
     * Override to inject expiration checks
     *
     * @param pKey key
     *
     * @return the value
     *
     * @throws CacheException if there is an error
     */
    public synchronized Object get(Object pKey) throws CacheException
    {
        FlexShiroCacheData cachedData = mMap.get(pKey);
        if(cachedData != null && !cachedData.isExpired())
        {
            return cachedData.getData();
        }
        else
        {
            return null;
        }
    }

    /**
     * Override to inject expiration
     *
     * @param pKey   key
     * @param pValue value
     *
     * @return value
     *
     * @throws CacheException if there is an error
     */
    public synchronized Object put(Object pKey, Object pValue) throws CacheException
    {
        // Putting a key again replaces its wrapper and so restarts its ten-minute lifetime; the
        // returned object is the previous wrapper or null.
        return mMap.put(pKey, new FlexShiroCacheData(pValue));
    }


    public synchronized Object remove(Object pKey) throws CacheException
    {
        // The entry is removed even when it has expired, but null is then returned as if it had
        // been absent.
        FlexShiroCacheData cachedData = mMap.remove(pKey);
        if(cachedData != null && !cachedData.isExpired())
        {
            return cachedData.getData();
        }
        else
        {
            return null;
        }
    }

    public synchronized void clear() throws CacheException
    {
        mMap.clear();
    }

    public synchronized int size()
    {
        return toMap().size();
    }

    public synchronized Set<Object> keys()
    {
        // The set belongs to a fresh snapshot map, so later changes to the cache are not reflected
        // in it.
        Set<Object> keys = toMap().keySet();
        if(!keys.isEmpty())
        {
            return Collections.unmodifiableSet(keys);
        }
        else
        {
            return Collections.emptySet();
        }
    }

    public synchronized Collection<Object> values()
    {
        Collection<Object> values = toMap().values();
        if(!CollectionUtils.isEmpty(values))
        {
            return Collections.unmodifiableCollection(values);
        }
        else
        {
            return Collections.emptySet();
        }
    }

    // snapshot of the entries that have not expired
    private Map<Object, Object> toMap()
    {
        Map<Object, Object> map = new HashMap<>();
        for(Iterator<Object> keysIt=mMap.keySet().iterator(); keysIt.hasNext();)
        {
            Object key = keysIt.next();
            // get is synchronized too; the lock is reentrant, so calling it while size, keys or
            // values hold the lock does not block.
            Object value = get(key);
            if(value != null)
            {
                map.put(key, value);
            }
        }

        return map;
    }
}
