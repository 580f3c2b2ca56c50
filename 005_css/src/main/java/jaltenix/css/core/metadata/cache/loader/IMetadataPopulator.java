package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataCache;

/**
 * A loader that completes a cached object the first time it is requested, e.g. with data from
 * further metadata files.
 */
public interface IMetadataPopulator<T> {

    /**
     * @param pCache  the cache requesting the object
     * @param pObject the cached object, possibly null
     */
    void populate(MetadataCache pCache, T pObject);
}
