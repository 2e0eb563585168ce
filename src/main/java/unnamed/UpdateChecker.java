package unnamed;

import android.content.Context;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the remote version config and writes what UpdateDialogPresenter shows:
 * update_way, update_version_detail, update_gp_url and update_version_code. The config address
 * is the ConfigManager setting update_check_url, by default R.string.update_check_url.
 */
public class UpdateChecker {

    private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final long LATER_INTERVAL = 3 * 24 * 60 * 60 * 1000L;

    private static ConfigManager config() {
        return AppComponents.getInstance().getConfigManager();
    }

    public static boolean shouldCheck() {
        return System.currentTimeMillis() - config().getLong("update_check_time", 0) >= CHECK_INTERVAL;
    }

    /**
     * A newer version is known and the user has not turned it down. A postponed prompt comes back
     * after three days; a forced update (way 1) always shows.
     */
    public static boolean isUpdateAvailable() {
        ConfigManager config = config();
        Context context = SecurityApplication.getAppContext();
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return false;
        }
        if (config.getInt("update_version_code", 0) <= versionCode) {
            return false;
        }
        if (config.getInt("update_way", 2) == 1) {
            return true;
        }
        if (config.getBoolean("update_version_cancel", false)) {
            return false;
        }
        return !config.getBoolean("update_version_later", false)
                || System.currentTimeMillis() - config.getLong("update_version_later_time", 0) >= LATER_INTERVAL;
    }

    public void check() {
        final ConfigManager config = config();
        final String url = config.getString("update_check_url",
                SecurityApplication.getAppContext().getString(R.string.update_check_url));
        SecurityApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(fetch(url));
                    int versionCode = json.getInt("version_code");
                    if (versionCode > config.getInt("update_version_code", 0)) {
                        // A new version resets the user's earlier answers.
                        config.putBoolean("update_version_later", false);
                        config.putBoolean("update_version_cancel", false);
                    }
                    config.putInt("update_version_code", versionCode);
                    config.putInt("update_way", json.optInt("way", 2));
                    config.putString("update_version_detail", json.optString("detail", ""));
                    config.putString("update_gp_url", json.optString("gp_url", "market://details?id=com.elrevex.security"));
                    config.putLong("update_check_time", System.currentTimeMillis());
                } catch (Exception e) {
                    Logger.warn("UpdateChecker", "update check failed: " + e);
                }
            }
        });
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            return new String(NetworkBitmapLoader.readAll(connection.getInputStream()), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
