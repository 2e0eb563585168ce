package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Loads images off the main thread into ImageViews: from the network (saved to the cache folder
 * first) or from local files, with a memory cache whose evicted images stay reachable weakly. A
 * view shows the image of the last request made for it; results of older requests are dropped.
 */
public class ImageLoader {
    private static final String SD_PREFIX = "imageloader:sd/";

    /** Wanted size of a decoded image; zoomInFactor picks the smaller sample rate (sharper). */
    public static class ImageSize {
        public int width;
        public int height;
        public boolean zoomInFactor;

        public ImageSize(int width, int height, boolean zoomInFactor) {
            this.width = width;
            this.height = height;
            this.zoomInFactor = zoomInFactor;
        }
    }

    /** Applied to a downloaded image before it is saved. */
    public interface Transformer {
        Bitmap transform(Bitmap bitmap);
    }

    /** Told on the main thread when an image has been set (bitmap null if it failed). */
    public interface ImageCallback {
        void onImageLoaded(ImageView view, String url, Bitmap bitmap);
    }

    /** One image to load: its url and the file the download is kept in. */
    public static class ImageRequest2 {
        private final String url;
        private final String filePath;
        public ImageSize size;
        public Transformer transformer;

        public ImageRequest2(String url, String filePath, ImageSize size) {
            this.url = url;
            this.filePath = filePath;
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    private static ImageLoader instance;

    private final Context context;
    private final BitmapCache cache;
    private final BitmapLoader[] loaders = {new NetworkBitmapLoader(), new SdCardBitmapLoader()};
    private final PriorityTaskExecutor executor = new PriorityTaskExecutor(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The key each view waits for; a finished task only sets its image if it is still this one. */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    private final AtomicLong sequence = new AtomicLong();

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    private ImageLoader(Context context) {
        this.context = context;
        cache = new TwoLevelBitmapCache(TwoLevelBitmapCache.calculateCacheSize(context), new WeakBitmapCache());
    }

    /** Loads url (http(s) or local) into view; group names the cache sub-folder of downloads. */
    public void loadImage(ImageView view, String group, String url, ImageSize size, ImageCallback callback) {
        if (url == null || url.length() == 0) {
            return;
        }
        String source = url.startsWith("/") ? SD_PREFIX + url : url;
        String key = size == null ? source : source + "#" + size.width + "x" + size.height;
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(new File(dir, "images/" + (group == null ? "" : group)), Integer.toHexString(url.hashCode()));
        final ImageRequest2 request = new ImageRequest2(source, file.getAbsolutePath(), size);
        submit(view, key, callback, new Loader() {
            @Override
            public Bitmap load() {
                for (BitmapLoader loader : loaders) {
                    if (loader.canLoad(request.getUrl())) {
                        return loader.load(request);
                    }
                }
                return null;
            }
        });
    }

    /** Loads a local image file at full size. */
    public void loadImage(String path, ImageView view) {
        loadImage(view, null, path, null, null);
    }

    /** Loads a local image file decoded with the given sample rate (2 = half width and height). */
    public void loadImage(final String path, ImageView view, final int sampleSize) {
        submit(view, path + "#" + sampleSize, null, new Loader() {
            @Override
            public Bitmap load() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                return BitmapFactory.decodeFile(path, options);
            }
        });
    }

    private interface Loader {
        Bitmap load();
    }

    private void submit(final ImageView view, final String key, final ImageCallback callback, final Loader loader) {
        Bitmap cached = cache.get(key);
        synchronized (pending) {
            pending.put(view, key);
        }
        if (cached != null) {
            deliver(view, key, cached, callback);
            return;
        }
        view.setImageDrawable(null);
        executor.execute(new LoadTask(sequence.incrementAndGet()) {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = loader.load();
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(view, key, result, callback);
                    }
                });
            }
        });
    }

    private void deliver(ImageView view, String key, Bitmap bitmap, ImageCallback callback) {
        synchronized (pending) {
            if (!key.equals(pending.get(view))) {
                return;
            }
            pending.remove(view);
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
        if (callback != null) {
            callback.onImageLoaded(view, key, bitmap);
        }
    }

    /** Newest request first, so the images now on screen come before those scrolled away. */
    private abstract static class LoadTask implements Runnable, Comparable<LoadTask> {
        private final long order;

        LoadTask(long order) {
            this.order = order;
        }

        @Override
        public int compareTo(LoadTask other) {
            return order > other.order ? -1 : (order == other.order ? 0 : 1);
        }
    }
}
