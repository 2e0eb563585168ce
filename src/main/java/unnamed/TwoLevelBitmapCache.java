/*
 * Two-level image cache keyed by URL. The first level is an LRU cache measured in bytes; bitmaps
 * it evicts are pushed into an optional secondary cache. get checks memory first and then the
 * secondary cache, counting hits and misses, while put writes only to memory.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * 二级缓存：内存LRU缓存，被淘汰的图片交给次级缓存
 */
public class TwoLevelBitmapCache implements BitmapCache {

    private LruBitmapCache memoryCache = null;
    private BitmapCache secondaryCache = null;

    private int hits = 0;
    private int misses = 0;

    public TwoLevelBitmapCache(int cacheSize, BitmapCache secondaryCache) {
        memoryCache = new LruBitmapCache(cacheSize) {

            protected int sizeOfBitmap(String key, Bitmap value) {
                // Size is counted in bytes, so cacheSize must be a byte count such as
                // calculateCacheSize gives. For example, a 100x100 ARGB_8888 bitmap has 400 row
                // bytes times 100 rows, which is 40000.
                int size = (value.getRowBytes() * value.getHeight());
                return size;
            }

            @Override
            protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
                onEntryRemoved(evicted, (String) key, (Bitmap) oldValue, (Bitmap) newValue);
            }

            protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Only removals flagged as evictions are passed down; entries replaced by a put of
                // the same key are not handed to the secondary cache.
                if (evicted) {
                    if (TwoLevelBitmapCache.this.secondaryCache != null) {
                        TwoLevelBitmapCache.this.secondaryCache.put(key, oldValue);
                    }
                }
            }

            @Override
            protected int sizeOf(Object key, Object value) {
                return sizeOfBitmap((String) key, (Bitmap) value);
            }

        };
        // Set after the LRU is built, but the eviction callback reads this field only when it
        // runs, which is after construction.
        this.secondaryCache = secondaryCache;
    }

    @Override
    public Bitmap get(String url) {
        Bitmap result = null;
        if (url != null) {
            result = (Bitmap) memoryCache.get(url);
            // A hit in the secondary cache is returned without being copied back into memory.
            if (result == null && secondaryCache != null) {
                result = secondaryCache.get(url);
            }
            if (result == null) {
                misses++;
            } else {
                hits++;
            }
        }
        return result;
    }

    @Override
    public void put(String url, Bitmap bitmap) {
        // Null keys or bitmaps are ignored, so a null never gets into the LRU.
        if (url != null && bitmap != null && memoryCache != null) {
            memoryCache.put(url, bitmap);
        }
    }

    /**
     * 为图片缓存估算一个合适的内存缓存大小<br>
     * 
     * @param context 上下文
     * @return 缓存大小
     */
    public static int calculateCacheSize(Context context) {
        // One quarter of the per-app heap class: with a memory class of 64 MB this gives
        // 64*1024*1024/4 = 16777216 bytes.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 取应用内存级别的四分之一
        int memCacheSize = am.getMemoryClass() * 1024 * 1024 / 4;
        return memCacheSize;
    }

}
