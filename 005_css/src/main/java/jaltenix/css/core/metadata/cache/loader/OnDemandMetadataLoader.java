package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.exception.MetadataReadException;

import java.io.Serializable;
import java.util.Map;

/**
 * Loads the objects of one type for a key the first time the cache is asked for it.
 */
public abstract class OnDemandMetadataLoader<T extends Serializable> {

    protected final MetadataReader mReader;

    protected OnDemandMetadataLoader(MetadataReader pReader) {
        mReader = pReader;
    }

    /**
     * @return the type of the objects loaded, the key of their cache
     */
    public abstract Class<?> getType();

    /**
     * @param pKey   the requested key
     * @param pCache the cache loaded so far, by type
     * @return the loaded objects by key
     */
    public abstract Map<String, T> loadFromKey(String pKey, Map<Class<?>, Map<String, ? extends Serializable>> pCache);

    /**
     * A reader that returns null for a file fails the load with a read exception rather than
     * giving an empty map.
     */
    protected void validateMetadataObjectIsNotNull(Object pObject, String pFileName) {
        if (pObject == null) {
            throw new MetadataReadException(pFileName, "Metadata file holds no object");
        }
    }
}
