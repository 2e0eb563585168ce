/*
 * Volley GET request whose parse step writes the downloaded bytes to local storage through
 * ResourceDownloadQueue. It turns the outcome into either an error or a success that carries the
 * stored file's path. Parsing runs under one class-wide lock, and delivery passes that path string
 * to the listener.
 */
package unnamed;

import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.elrevex.security.application.SecurityApplication;

/**
 * Downloads an image and stores the raw bytes through ResourceDownloadQueue, then delivers the local file
 * path, not a Bitmap. width, height and config are kept but never used.
 */
public class BitmapRequest extends Request {
    private final Response.Listener listener;
    private final int width;
    private final int height;
    private Bitmap.Config config;
    private static final Object LOCK = new Object();

    public BitmapRequest(String url, Response.Listener listener, int maxWidth, int maxHeight, Bitmap.Config config, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        // Timeout starts at 1000 ms with up to 2 retries, and each retry grows the timeout by 2.0
        // times itself: 1000 ms, then 3000 ms, then 9000 ms.
        this.setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2.0F));
        this.listener = listener;
        this.config = config;
        this.width = maxWidth;
        this.height = maxHeight;
    }

    private Response buildResponse(NetworkResponse response) {
        byte[] data = response.data;
        boolean stored = ResourceDownloadQueue.getInstance(SecurityApplication.getAppContext()).store(this.getUrl(), data);
        // A failed store gives an error wrapping the raw network response. Otherwise the local
        // path looked up by URL is returned, with a cache entry parsed from the response headers.
        return !stored ? Response.error(new ResponseError(response)) : Response.success(ResourceDownloadQueue.getInstance(SecurityApplication.getAppContext()).getLocalPath(this.getUrl()), HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverToListener(String result) {
        this.listener.onResponse(result);
    }

    public void deliver(String result) {
        this.deliverToListener(result);
    }

    protected void deliverResponse(Object response) {
        // The value Volley hands back here is the success value built in buildResponse, which the
        // cast expects to be the path string.
        this.deliverToListener((String) response);
    }

    protected Response parseNetworkResponse(NetworkResponse response) {
        // LOCK is static, so parses from every BitmapRequest instance run one at a time, and store
        // plus path lookup never interleave across requests.
        synchronized (LOCK) {
            return this.buildResponse(response);
        }
    }

    public com.android.volley.Request.Priority getPriority() {
        // LOW priority lets Volley dispatch other queued requests ahead of these downloads.
        return com.android.volley.Request.Priority.LOW;
    }
}
