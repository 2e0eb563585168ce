/*
 * Holds process-wide push settings in one lazily created instance and forwards statistics reports
 * to ReportSender, using the report key from ReportConfig.
 */
package unnamed;

import android.content.Context;

public class ConfigHolder {
    private static ConfigHolder instance;

    public boolean enabled;
    public String[] blockedKeywords;
    public String[] allowedKeywords;
    public String serverUrl;
    public String channelName;

    private ConfigHolder() {
        this.enabled = false;
    }

    public static ConfigHolder getInstance() {
        if (instance == null) {
            instance = new ConfigHolder();
        }
        return instance;
    }

    /**
     * Reads the key on every call, so a key changed in ReportConfig applies to the next report.
     */
    public void sendStatistics(Context ctx, String intentId, String channel) {
        ReportConfig config = ReportConfig.getInstance();
        ReportSender.send(ctx, config.reportKey, intentId, channel);
    }
}
