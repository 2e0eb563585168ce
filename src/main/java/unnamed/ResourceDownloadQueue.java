package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.elrevex.security.application.SecurityApplication;

import java.io.File;

/**
 * The download queue of the remote messages' resources: requests go to the app's Volley queue
 * (SecurityApplication.getRequestQueue, main process); downloaded bytes are kept as files named
 * by the MD5 of their URL under files/resources.
 */
public class ResourceDownloadQueue {
    private static ResourceDownloadQueue instance;

    private final File directory;

    private ResourceDownloadQueue(Context context) {
        directory = new File(context.getFilesDir(), "resources");
    }

    public static synchronized ResourceDownloadQueue getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceDownloadQueue(context.getApplicationContext());
        }
        return instance;
    }

    public void addRequest(Request request) {
        SecurityApplication.getRequestQueue().add(request);
    }

    public boolean store(String url, byte[] data) {
        String path = getLocalPath(url);
        if (FileUtils.saveToFile(data, path)) {
            return true;
        }
        new File(path).delete();
        return false;
    }

    public String getLocalPath(String url) {
        return new File(directory, HashUtils.md5(url)).getPath();
    }
}
