/*
 * Image cache that holds each bitmap only through a WeakReference keyed by URL, so cached entries
 * do not keep bitmaps alive. get removes an entry whose bitmap has been collected or recycled and
 * counts hits and misses.
 */
package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 弱引用缓存
 */
public class WeakBitmapCache implements BitmapCache {
    private ConcurrentHashMap cache;

    /**
     * 缓存命中次数
     */
    private int hits = 0;
    /**
     * 缓存未命中次数
     */
    private int misses = 0;

    public WeakBitmapCache() {
        cache = new ConcurrentHashMap();
    }

    @Override
    public Bitmap get(String url) {
        // ConcurrentHashMap rejects null keys, so a null url throws NullPointerException here and
        // in put.
        WeakReference ref = (WeakReference) cache.get(url);
        Bitmap bitmap = null;
        if (ref != null) {
            bitmap = (Bitmap) ref.get();
            // A recycled bitmap counts as a miss and its entry is removed, so callers never
            // receive a bitmap whose pixels are gone.
            if (bitmap == null || bitmap.isRecycled()) {
                cache.remove(url);
                bitmap = null;
            }
        }
        if (bitmap == null) {
            misses++;
        } else {
            hits++;
        }
        return bitmap;
    }

    @Override
    public void put(String url, Bitmap bm) {
        // A later put under the same url replaces the earlier reference.
        WeakReference ref = new WeakReference(bm);
        cache.put(url, ref);
    }
}
