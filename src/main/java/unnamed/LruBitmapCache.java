package unnamed;

import android.util.LruCache;

/**
 * Least-recently-used memory cache; subclasses size the entries (TwoLevelBitmapCache in bytes).
 */
public class LruBitmapCache extends LruCache {
    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }
}
