package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.elrevex.security.application.SecurityApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user-type server which user types this install has (e.g. "C2", a bought user). The
 * server address is the setting "server_url" of the preferences "user_type"; the answer is
 * {"types":["C2",...]}. The last answer is kept in the same preferences.
 */
public class UserTypeQuery {
    public static final int ERROR_NO_SERVER = -1;
    public static final int ERROR_REQUEST = -2;

    private static final String PREFS = "user_type";

    /**
     * useCache: a kept answer is given without asking the server again. The callback runs on the
     * main thread.
     */
    public static void request(final Context context, final boolean useCache, final AdLoader2.ResultCallback callback) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String kept = prefs.getString("types", null);
        final String server = prefs.getString("server_url", null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (useCache && kept != null) {
                    deliver(callback, parse(kept), ERROR_REQUEST);
                } else if (TextUtils.isEmpty(server)) {
                    deliver(callback, null, ERROR_NO_SERVER);
                } else {
                    try {
                        String body = get(Uri.parse(server).buildUpon()
                                .appendQueryParameter("pkg", context.getPackageName())
                                .appendQueryParameter("channel", AppInfo.getChannel(context))
                                .appendQueryParameter("aid", DeviceUtil.getAdvertisingId(context))
                                .build().toString());
                        UserTypeResult result = parse(body);
                        if (result == null) {
                            throw new Exception("Invalid response");
                        }
                        prefs.edit().putString("types", body).apply();
                        deliver(callback, result, 0);
                    } catch (Exception e) {
                        deliver(callback, null, ERROR_REQUEST);
                    }
                }
            }
        }, "user-type").start();
    }

    private static UserTypeResult parse(String body) {
        try {
            JSONArray array = new JSONObject(body).getJSONArray("types");
            List<String> types = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                types.add(array.getString(i));
            }
            return new UserTypeResult(types);
        } catch (Exception e) {
            return null;
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            return new String(NetworkBitmapLoader.readAll(connection.getInputStream()), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void deliver(final AdLoader2.ResultCallback callback, final UserTypeResult result, final int error) {
        SecurityApplication.postToMain(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callback.onResult(result);
                } else {
                    callback.onFail(error);
                }
            }
        });
    }
}
