/*
 * Fetches images from http and https URLs through HttpURLConnection with 12-second timeouts. The
 * whole body is buffered and then decoded, scaled down by a sample size derived from the requested
 * ImageSize when one is given. load chooses among three paths: with no storage it decodes in
 * memory; with a transformer it downloads, transforms, saves as PNG and may read the file back;
 * otherwise it streams the bytes to a file and decodes that file through SdCardBitmapLoader.
 * Download failures are caught and turn into a null bitmap or a false result.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 从网络上读取图片
 */
public class NetworkBitmapLoader implements BitmapLoader {

    /**
     * 读取整个流并解码为图片
     * 
     * @param inputStream 输入流
     * @return 解码得到的图片
     * @throws IOException
     */
    static public Bitmap decodeStream(InputStream inputStream) throws IOException {
        // The stream is fully read into memory first; decodeByteArray returns null if the bytes
        // are not a decodable image.
        byte[] data;
        data = readAll(inputStream);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap;
    }

    /**
     * 读取整个流并按指定尺寸采样解码
     * 
     * @param inputStream 输入流
     * @param reqWidth 指定的宽度
     * @param reqHeight 指定的高度
     * @param zoomInFactor 为true时取较小的采样率，否则取较大的采样率
     * @return 解码得到的图片
     * @throws IOException
     */
    static public Bitmap decodeSampled(InputStream inputStream, int reqWidth,
            int reqHeight,boolean zoomInFactor) throws IOException {
        // The bytes are buffered because they are decoded twice, and a network stream cannot be
        // rewound for the second pass.
        byte[] data;
        data = readAll(inputStream);
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass allocates no pixels and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // 计算inSampleSize值
        int width = options.outWidth;
        int height = options.outHeight;
        // Example: a 1000x600 image with a request of 300x300 gives widthFactor ceil(3.33)=4 and
        // heightFactor ceil(2.0)=2. zoomInFactor picks 2, a larger result; otherwise 4 is used, so
        // both sides fit the request.
        int widthFactor = (int) Math.ceil((float) width / (float) reqWidth);
        int heightFactor = (int) Math.ceil((float) height / (float) reqHeight);
        if (zoomInFactor) {
            options.inSampleSize = Math.min(widthFactor, heightFactor);
        } else {
            options.inSampleSize = Math.max(widthFactor, heightFactor);
        }

        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return bitmap;
    }

    /**
     * 下载图片，并进行缩放
     * 
     * @param imgUrl 图片地址
     * @param imageSize 期望的尺寸
     * @return 下载到的图片，缩放过的
     */
    public static Bitmap download(String imgUrl, ImageLoader.ImageSize imageSize) {
        // Returns null on any exception or OutOfMemoryError; after an OutOfMemoryError it also
        // asks the VM to collect garbage.
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        Bitmap bitmap = null;
        try {
            // The request is actually made by getInputStream; an error status makes it throw,
            // which lands in the generic catch and yields null.
            connection = openConnection2(imgUrl);
            inputStream = connection.getInputStream();
            if (inputStream != null) {
                if (imageSize != null) {
                    bitmap = decodeSampled(inputStream, imageSize.width, imageSize.height,
                            imageSize.zoomInFactor);
                } else {
                    bitmap = decodeStream(inputStream);
                }
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            System.gc();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // 每次使用完成后记得要关闭流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;

    }

    /**
     * Returns false without writing when the bitmap or path is null or storage is unavailable; the
     * file is always written as PNG, whatever its extension.
     */
    private static boolean saveBitmapToFile(Bitmap bitmap, String file) {
        boolean success = false;
        if (bitmap != null && file != null) {
            if (ImageFileUtils.isStorageAvailable()) {
                success = ImageFileUtils.saveBitmap(bitmap, file,
                        Bitmap.CompressFormat.PNG);
            }
        }
        return success;
    }

    /**
     * 下载一个图片到本地文件
     * 
     * @param imgUrl 网络图片地址
     * @param file 本地图片地址
     * @return 是否下载成功
     */
    public static boolean downloadToFile(String imgUrl, String file) {
        // The raw response bytes are written to the file without being decoded, so success here
        // does not mean the file is a valid image.
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        boolean success = false;
        try {
            connection = openConnection2(imgUrl);
            inputStream = connection.getInputStream();
            success = ImageFileUtils.saveStream(inputStream, file);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // 每次使用完成后记得要关闭流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return success;

    }

    /**
     * 打开HttpURLConnection<br>
     * 设置连接超时(12S)和读取超时时间(12S)
     * 
     * @param url 地址
     * @return 连接
     * @throws IOException
     */
    public static HttpURLConnection openConnection2(String url) throws IOException {
        // Both timeouts are 12000 ms. The connection is only configured here, not yet opened.
        HttpURLConnection connection = (HttpURLConnection) new URL(url)
                .openConnection();
        connection.setConnectTimeout(12000);
        connection.setReadTimeout(12000);
        return connection;
    }

    /**
     * 读取整个Stream
     * 
     * @param inStream 输入流
     * @return 读取到的全部字节
     * @throws IOException
     */
    public static byte[] readAll(InputStream inStream) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        // Reads in 1 KB chunks until read returns -1. The stream is left open; callers close it.
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inStream.read(buffer)) != -1) {
            bytestream.write(buffer, 0, len);
        }
        return bytestream.toByteArray();
    }

    @Override
    public boolean canLoad(String imgUrl) {
        // The prefix check is case-sensitive, so a URL starting with an upper-case scheme is not
        // accepted.
        return (imgUrl != null && (imgUrl.startsWith("http:") || imgUrl
                .startsWith("https:")));
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public Bitmap load(ImageLoader.ImageRequest2 request) {
        String imgUrl = request.getUrl();
        String fileName = request.getFilePath();
        Bitmap map;
        // Without storage nothing is cached to disk, and the in-memory sampled decode is returned
        // directly.
        if (!ImageFileUtils.isStorageAvailable()) {
            map = NetworkBitmapLoader.download(imgUrl, request.size);
        } else {
            // If transform throws OutOfMemoryError, map remains the untransformed download, and
            // that is what gets saved.
            if (request.transformer != null) {
                map = NetworkBitmapLoader.download(imgUrl, request.size);
                if (map != null) {
                    try {
                        map = request.transformer.transform(map);
                    } catch (OutOfMemoryError oom) {
                        oom.printStackTrace();
                        System.gc();
                    }
                }
                // Only after a successful save with a requested size is the bitmap replaced by a
                // re-decode of the saved file. If saving fails, the in-memory bitmap is returned
                // as it is.
                boolean success = saveBitmapToFile(map, fileName);
                if (success) {
                    if (request.size != null) {
                        map = SdCardBitmapLoader.decodeFile(fileName, request.size);
                    }
                }
            } else {
                // request.size may be null, in which case decodeFile loads the file at full size.
                if (NetworkBitmapLoader.downloadToFile(imgUrl, fileName)) {
                    map = SdCardBitmapLoader.decodeFile(fileName, request.size);
                } else {
                    map = null;
                }
            }
        }
        return map;
    }
}
