package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the attribution requests that could not be sent, one file per request in the app's files
 * directory (named by the request's timestamp), so they are resent on a later successful send,
 * also after a restart. At most 40 requests are kept.
 */
public class RequestCache {
    private static final String TAG = "AppsFlyer_3.0";
    private static final String CACHE_DIR = "AFRequestCache";
    private static final int MAX_REQUESTS = 40;

    private static RequestCache instance;

    private RequestCache() {
    }

    public static synchronized RequestCache getInstance() {
        if (instance == null) {
            instance = new RequestCache();
        }
        return instance;
    }

    private File getCacheDir(Context context) {
        return new File(context.getFilesDir(), CACHE_DIR);
    }

    /** Creates the cache directory if it is missing. */
    public void initialize(Context context) {
        File dir = getCacheDir(context);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "could not create the request cache directory");
        }
    }

    public synchronized void cacheRequest(CachedRequest request, Context context) {
        if (context == null) {
            return;
        }
        File dir = getCacheDir(context);
        initialize(context);
        File[] files = dir.listFiles();
        if (files != null && files.length >= MAX_REQUESTS) {
            Log.i(TAG, "reached cache limit, not caching request");
            return;
        }
        // two requests failing in the same millisecond must not overwrite each other's file
        File file = new File(dir, request.getTimestamp());
        for (long t = Long.parseLong(request.getTimestamp()); file.exists(); ) {
            file = new File(dir, String.valueOf(++t));
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write("version=" + request.getVersion() + "\n");
            writer.write("url=" + request.getUrl() + "\n");
            writer.write("data=" + request.getPostData() + "\n");
        } catch (IOException e) {
            Log.i(TAG, "Could not cache request");
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The cached requests, oldest first. */
    public synchronized List<CachedRequest> getCachedRequests(Context context) {
        List<CachedRequest> result = new ArrayList<CachedRequest>();
        File[] files = getCacheDir(context).listFiles();
        if (files == null) {
            return result;
        }
        Arrays.sort(files);
        for (File file : files) {
            CachedRequest request = load(file);
            if (request != null) {
                result.add(request);
            }
        }
        return result;
    }

    public synchronized void removeCachedRequest(String timestamp, Context context) {
        File file = new File(getCacheDir(context), timestamp);
        if (file.exists() && !file.delete()) {
            Log.i(TAG, "Could not delete cached request " + timestamp);
        }
    }

    private CachedRequest load(File file) {
        String version = null;
        String url = null;
        String data = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("version=")) {
                    version = line.substring("version=".length());
                } else if (line.startsWith("url=")) {
                    url = line.substring("url=".length());
                } else if (line.startsWith("data=")) {
                    data = line.substring("data=".length());
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "Could not read cached request " + file.getName());
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (url == null) {
            return null;
        }
        return new CachedRequest(url, data, version, file.getName());
    }
}
