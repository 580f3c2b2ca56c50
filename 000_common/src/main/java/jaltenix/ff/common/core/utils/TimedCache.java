package jaltenix.ff.common.core.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Thread-safe map whose entries expire a fixed time after they are put. */
public class TimedCache<K, V> {

    private record Entry<V>(V value, long expiresAt) {
    }

    private final long mTtlMillis;
    private final Map<K, Entry<V>> mEntries = new ConcurrentHashMap<>();

    public TimedCache(long pTtlMillis) {
        mTtlMillis = pTtlMillis;
    }

    /** The value, or null when absent or expired. */
    public V get(K pKey) {
        Entry<V> entry = mEntries.get(pKey);
        if (entry == null) {
            return null;
        }
        // An entry dies at put time plus TTL, so a TTL of zero or less makes every get miss.
        if (System.currentTimeMillis() >= entry.expiresAt()) {
            // The two-argument remove drops only this expired entry. A fresh value that another
            // thread put meanwhile stays.
            mEntries.remove(pKey, entry);
            return null;
        }
        return entry.value();
    }

    public void put(K pKey, V pValue) {
        // A second put for the same key replaces the entry and restarts its lifetime.
        mEntries.put(pKey, new Entry<>(pValue, System.currentTimeMillis() + mTtlMillis));
    }

    public void remove(K pKey) {
        mEntries.remove(pKey);
    }

    public void clear() {
        mEntries.clear();
    }
}
