/*
 * Loads images named by URLs that start with "imageloader:sd/", treating the rest of the URL as a
 * local file path. Files are decoded either in full or with a sample size computed from the
 * requested ImageSize. decodeFile is public, and NetworkBitmapLoader uses it to read back the
 * files it has just saved.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 装载SD卡上的Bitmap，图片url必须以imageloader:sd/开始，表示本地SD卡上的文件
 */
public class SdCardBitmapLoader implements BitmapLoader {

    /**
     * 从SD卡上加载一个压缩过的Bitmap
     * 
     * @param file 绝对路径
     * @param reqWidth 期望的宽度
     * @param reqHeight 期望的高度
     * @param zoomInFactor 为true时取较小的采样率，否则取较大的采样率
     * @return Bitmap
     */
    private static Bitmap decodeSampledFile(String file, int reqWidth, int reqHeight,
            boolean zoomInFactor) {
        // Returns null for a null path or a file that does not exist.
        Bitmap bitmap = null;
        if (file != null) {
            File f = new File(file);
            if (f != null && f.exists()) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The bounds-only pass reads just the dimensions, without allocating pixels.
                BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                // Calculate inSampleSize

                // Raw height and width of image
                final int width = options.outWidth;
                final int height = options.outHeight;
                // Same rule as the network decoder: for 1000x600 requested at 300x300 the factors
                // are 4 and 2; zoomInFactor chooses 2, otherwise 4.
                int widthFactor = (int) Math.ceil((float) width / (float) reqWidth);
                int heightFactor = (int) Math.ceil((float) height / (float) reqHeight);
                if (zoomInFactor) {
                    options.inSampleSize = Math.min(widthFactor, heightFactor);
                } else {
                    options.inSampleSize = Math.max(widthFactor, heightFactor);
                }
                options.inJustDecodeBounds = false;
                // On OutOfMemoryError the sample size is raised by one and decoding is retried,
                // for example 2, then 3, then 4. The loop ends at the first decode that does not
                // throw, even if that decode returned null for an unreadable file.
                boolean error = false;
                try {
                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                    error = true;
                }

                // 内存不足时逐步增大采样率重试
                while (bitmap == null && error) {
                    options.inSampleSize++;
                    try {
                        bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                        error = false;
                    } catch (OutOfMemoryError oom) {
                        oom.printStackTrace();
                        error = true;
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * A null size means no scaling, so the full-size decode is used.
     */
    static public Bitmap decodeFile(String file, ImageLoader.ImageSize size) {
        Bitmap bitmap = null;
        if (size == null) {
            // 不需要压缩
            bitmap = decodeFileFull(file);
        } else {
            bitmap = decodeSampledFile(file, size.width, size.height, size.zoomInFactor);
        }
        return bitmap;
    }

    /**
     * 加载完整的本地图片
     * 
     * @param file 文件路径
     * @return 图片，失败时为null
     */
    static private Bitmap decodeFileFull(String file) {
        // Unlike the sampled path, this checks storage availability first. It returns null when
        // storage is unavailable, the file is missing or decoding fails.
        Bitmap bitmap = null;
        try {
            if (ImageFileUtils.isStorageAvailable()) {
                File f = new File(file);
                if (f.exists()) {
                    bitmap = BitmapFactory.decodeFile(file);
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public Bitmap load(ImageLoader.ImageRequest2 request) {
        // Assumes canLoad has already accepted the URL. Everything after the prefix is the path,
        // so "imageloader:sd//data/a.png" yields "/data/a.png".
        int length = ("imageloader:sd/").length();
        String url =  request.getUrl();
        url = url.substring(length);
        return decodeFile(url, request.size);
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    public boolean canLoad(String imgUrl) {
        // Exact, case-sensitive prefix match; null is rejected.
        return (imgUrl != null && imgUrl.startsWith("imageloader:sd/"));
    }
}
