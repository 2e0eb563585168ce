package unnamed;

import android.graphics.Bitmap;

/**
 * One source of images (network, local file); ImageLoader picks the first that can load a url.
 */
public interface BitmapLoader {
    boolean canLoad(String url);

    boolean requiresNetwork();

    Bitmap load(ImageLoader.ImageRequest2 request);
}
