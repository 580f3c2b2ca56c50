/*
 * Supplies Shiro with FlexShiroCache instances; AbstractCacheManager creates one per name on the
 * first request and reuses it afterwards.
 */
package jaltenix.core.security.shiro.extension;

import org.apache.shiro.cache.AbstractCacheManager;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;

public class FlexShiroCacheManager extends AbstractCacheManager
{
    @Override
    protected Cache createCache(String pName) throws CacheException
    {
        return new FlexShiroCache(pName);
    }
}
