package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends the uninstall report of the attribution library: POSTs params (form encoded) to the url
 * given to execute, on its own thread.
 */
public class UninstallRequestTask {
    private static final String TAG = "AppsFlyer_3.0";

    public Map params;
    private final Context context;

    public UninstallRequestTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public void execute(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(url);
            }
        }, "AF-uninstall").start();
    }

    private void post(String url) {
        HttpURLConnection connection = null;
        try {
            byte[] body = encode(params).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            Log.i(TAG, "uninstall report response: " + connection.getResponseCode());
        } catch (Exception e) {
            Log.i(TAG, "could not send the uninstall report: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(Map map) throws java.io.UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey().toString(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
        }
        return sb.toString();
    }
}
