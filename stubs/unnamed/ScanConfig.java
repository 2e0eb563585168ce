// Stand-in for the cloud-scan SDK's configuration: reads the settings of R.raw.cloudscanconfig
// (java.util.Properties format). The server address is a setting: the value in the shared
// preferences "cloud_scan" (key server_url) replaces the one in the raw file.
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

public class ScanConfig {

    private final Properties properties = new Properties();
    private final String serverUrl;
    private final File threatList;
    private final int timeoutMs;

    public ScanConfig(Context context, int rawRes) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawRes);
            properties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
        String setting = context.getSharedPreferences("cloud_scan", Context.MODE_PRIVATE).getString("server_url", null);
        serverUrl = setting != null ? setting : properties.getProperty("server_url", "");
        threatList = new File(context.getFilesDir(), properties.getProperty("threat_list", "cloudscan_threats.txt"));
        timeoutMs = Integer.parseInt(properties.getProperty("timeout_ms", "15000"));
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * The threat list the scan server judges from (a file in the app's files folder).
     */
    public File getThreatListFile() {
        return threatList;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }
}
