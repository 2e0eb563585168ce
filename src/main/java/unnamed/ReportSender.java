package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads crash, feedback and statistics reports to the report server as an HTTP form post. The
 * server address is ConfigHolder.serverUrl, or DEFAULT_SERVER_URL when that is not set.
 */
public final class ReportSender {

    public static final String DEFAULT_SERVER_URL = "http://feedback.report.example/api/report";

    /**
     * The crash report the user confirmed in CrashReportDialog. Sent off the calling (UI) thread.
     */
    public static void sendReport(Context context, String channel, String tag, String category, String logInfo) {
        final Map<String, String> fields = baseFields(context, "crash");
        fields.put("channel", channel);
        fields.put("tag", tag);
        fields.put("title", category);
        fields.put("content", logInfo);
        sendInBackground(fields);
    }

    /**
     * A crash report sent at once, on the calling thread (the crashing thread, just before the
     * process ends), with the app log file attached when it exists.
     */
    public static boolean send(Context context, String channel, String tag, String fileName, String content) {
        Map<String, String> fields = baseFields(context, "crash");
        fields.put("channel", channel);
        fields.put("tag", tag);
        fields.put("content", content);
        File file = new File(fileName);
        if (file.isFile()) {
            try {
                fields.put("log", FileUtils.readFileToString(file));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return post(fields);
    }

    public static void send(Context context, String reportKey, String intentId, String channel) {
        Map<String, String> fields = baseFields(context, "statistics");
        fields.put("report_key", reportKey);
        fields.put("intent_id", intentId);
        fields.put("channel", channel);
        sendInBackground(fields);
    }

    /**
     * A feedback form; images are attached base64-encoded. Runs on the calling thread and tells
     * whether the server took it.
     */
    public static boolean sendFeedback(Context context, String module, String title, String message, List imagePaths) {
        Map<String, String> fields = baseFields(context, "feedback");
        fields.put("module", module);
        fields.put("title", title);
        fields.put("content", message);
        fields.put("device", ReportDeviceInfo.getDeviceInfo(context, module));
        for (int i = 0; imagePaths != null && i < imagePaths.size(); i++) {
            String path = (String) imagePaths.get(i);
            try {
                fields.put("image_" + i, Base64.encodeToString(readBytes(path), Base64.NO_WRAP));
                fields.put("image_" + i + "_name", new File(path).getName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return post(fields);
    }

    private static Map<String, String> baseFields(Context context, String type) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("type", type);
        fields.put("package", context.getPackageName());
        String reportKey = ReportConfig.getInstance().reportKey;
        if (!TextUtils.isEmpty(reportKey)) {
            fields.put("report_key", reportKey);
        }
        return fields;
    }

    private static void sendInBackground(final Map<String, String> fields) {
        new Thread("report-sender") {
            @Override
            public void run() {
                post(fields);
            }
        }.start();
    }

    private static byte[] readBytes(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return NetworkBitmapLoader.readAll(in);
        } finally {
            in.close();
        }
    }

    private static boolean post(Map<String, String> fields) {
        String url = ConfigHolder.getInstance().serverUrl;
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_SERVER_URL;
        }
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (field.getValue() == null) {
                    continue;
                }
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            byte[] data = body.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
