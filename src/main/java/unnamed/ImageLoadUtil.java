/*
 * Fetches images over the network through one shared Volley RequestQueue, which is built from the
 * application context when the class loads and rebuilt from the caller's context if it is ever
 * null. loadBitmap hands back a scaled bitmap, or an error message, through an ImageCallback.
 * loadImageView fills an ImageView directly through Volley's ImageLoader.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.elrevex.security.application.SecurityApplication;

/**
 * <pre>
 *     Description : 图片加载工具类
 * </pre>
 */
public class ImageLoadUtil {
    public static RequestQueue requestQueue;

    static {
        requestQueue = Volley.newRequestQueue(SecurityApplication.getAppContext());
    }

    /**
     * 图片加载回调
     */
    public interface ImageCallback {
        /**
         * 成功加载
         */
        void onSuccess(Bitmap bitmap);

        /**
         * 加载失败
         */
        void onError(String error);
    }

    /**
     * 加载bitmap
     *
     * @param callback  响应回调
     */
    public static void loadBitmap(Context context, String url, int maxWidth, int maxHeight, final ImageCallback callback, RetryPolicy policy) {
        // The static block normally sets the queue, so this only runs if the field was later set
        // to null.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // A null callback is allowed; the request still runs and its result is dropped.
                if (callback != null) {
                    callback.onSuccess(bitmap);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // The message comes from VolleyError and can itself be null.
                    callback.onError(error.getMessage());
                }
            }

        };
        // RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 image takes about 2 MB
        // rather than 4 MB. A width or height of 0 leaves that side unscaled.
        ImageRequest imageRequest = new ImageRequest(url, listener, maxWidth, maxHeight, Bitmap.Config.RGB_565, errorListener);
        // With null, the request keeps Volley's default retry policy.
        if (policy != null) {
            imageRequest.setRetryPolicy(policy);
        }

        requestQueue.add(imageRequest);
    }
    
    public static void loadImageView(Context context , String imageUrl , final ImageView imageView) {
        if(imageView == null) {return;}
        // Every call uses the shared requestQueue, rebuilt from the application context if it
        // was cleared.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        final RequestQueue mQueue = requestQueue;
        // This cache never stores anything and always misses, so every call goes to the request
        // queue and nothing is kept in memory between calls.
        ImageLoader imageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
            @Override
            public void putBitmap(String url, Bitmap bitmap) {}
            @Override
            public Bitmap getBitmap(String url) {return null;}
        });
        // Resource ids of 0 mean no placeholder image while loading and no error image on failure.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, 0, 0);
        imageLoader.get(imageUrl, listener);
    }

}
