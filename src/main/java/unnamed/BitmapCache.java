package unnamed;

import android.graphics.Bitmap;

/**
 * A store of decoded images by url.
 */
public interface BitmapCache {
    Bitmap get(String url);

    void put(String url, Bitmap bitmap);
}
