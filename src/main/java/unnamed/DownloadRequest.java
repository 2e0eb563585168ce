package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a file (a language pack) to savePath and delivers that path. A body that cannot be
 * written is delivered as an error, like a failed download.
 */
public class DownloadRequest extends Request<String> {
    private final String savePath;
    private final Response.Listener<String> listener;

    public DownloadRequest(String url, String savePath, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.savePath = savePath;
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        File file = new File(savePath);
        File tmp = new File(savePath + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(response.data);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot move " + tmp + " to " + file);
            }
        } catch (IOException e) {
            tmp.delete();
            return Response.error(new VolleyError(e));
        }
        return Response.success(savePath, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String path) {
        listener.onResponse(path);
    }
}
