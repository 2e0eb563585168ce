// Stand-in for the cloud-scan SDK's client: posts the scan items as JSON to the server address of
// the ScanConfig (a CloudScanServer on this machine) and fills the answer into the same items.
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class CloudScanClient {

    private final ScanConfig config;

    public CloudScanClient(ScanConfig config, Context context) {
        this.config = config;
    }

    /**
     * Sends the items and returns the server's JSON reply, or "" when the server cannot be reached
     * or answers with an error.
     */
    public String requestScan(String androidId, List<CloudScanResult> items) {
        if (TextUtils.isEmpty(config.getServerUrl())) {
            return "";
        }
        HttpURLConnection connection = null;
        try {
            JSONArray apps = new JSONArray();
            for (CloudScanResult item : items) {
                JSONObject app = new JSONObject();
                app.put("package", item.getPackageName());
                app.put("md5", item.getMd5() == null ? "" : item.getMd5());
                app.put("size", item.getSize());
                apps.put(app);
            }
            JSONObject request = new JSONObject();
            request.put("device_id", androidId);
            request.put("apps", apps);
            byte[] body = request.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(config.getServerUrl()).openConnection();
            connection.setConnectTimeout(config.getTimeoutMs());
            connection.setReadTimeout(config.getTimeoutMs());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            Logger.warn("CloudScanClient", "scan request failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Writes each verdict of the reply into the item it belongs to (the item at the same position, else the one
     * with that MD5 or package name); the items themselves are kept, callers look them up by identity.
     */
    public void parseResponse(List<CloudScanResult> items, String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONArray results = new JSONObject(response).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                CloudScanResult item = i < items.size() && TextUtils.equals(items.get(i).getPackageName(), result.optString("package"))
                        ? items.get(i) : find(items, result.optString("md5"), result.optString("package"));
                if (item == null) {
                    continue;
                }
                JSONArray lines = result.optJSONArray("summary");
                String[] summary = new String[lines == null ? 0 : lines.length()];
                for (int j = 0; j < summary.length; j++) {
                    summary[j] = lines.getString(j);
                }
                item.setVerdict(result.optInt("level"), result.optString("virus_name"), summary, result.optString("threat_id"));
            }
        } catch (Exception e) {
            Logger.warn("CloudScanClient", "bad scan reply: " + e);
        }
    }

    private static CloudScanResult find(List<CloudScanResult> items, String md5, String pkg) {
        for (CloudScanResult item : items) {
            if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(item.getMd5())) {
                return item;
            }
        }
        for (CloudScanResult item : items) {
            if (TextUtils.equals(pkg, item.getPackageName())) {
                return item;
            }
        }
        return null;
    }
}
