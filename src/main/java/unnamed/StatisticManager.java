package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.UUID;

/**
 * The statistics SDK client of every process. Records go to the statistics provider of the main
 * process (StatisticProvider, behind the authority given to setup), which keeps them and sends
 * them to the statistics server.
 */
public class StatisticManager {
    private static final String TAG = "StatisticManager";

    private static String processName;
    private static String channel;
    private static String productCode;
    private static String authority;
    private static StatisticManager instance;

    private final Context context;
    private boolean debugMode;

    /**
     * Told after a record was handed to the provider: kept is false when it refused it.
     */
    public interface Callback {
        void onUploaded(boolean kept);
    }

    private StatisticManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Names the process, channel and product code every record carries, and the provider
     * authority the records go to.
     */
    public static void setup(String process, String channelCode, int product, String providerAuthority) {
        processName = process;
        channel = channelCode;
        productCode = String.valueOf(product);
        authority = providerAuthority;
    }

    /**
     * Lets the provider send what it still keeps from earlier runs.
     */
    public static void init(Context context) {
        context.getContentResolver().call(getInstance(context).uri(), StatisticProvider.METHOD_SEND, null, null);
    }

    public static synchronized StatisticManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticManager(context);
        }
        return instance;
    }

    /**
     * The key the statistics server knows this install by, made once and kept.
     */
    public static synchronized String getProductKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("statistic_sdk", Context.MODE_PRIVATE);
        String key = prefs.getString("product_key", null);
        if (key == null) {
            key = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("product_key", key).apply();
        }
        return key;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void upload(int type, int functionId, String content, Callback callback) {
        upload(type, functionId, content, callback, null);
    }

    public void upload(int type, int functionId, String content, Callback callback, ExtraParam extra) {
        ContentValues values = new ContentValues();
        values.put(StatisticProvider.COLUMN_TYPE, type);
        values.put(StatisticProvider.COLUMN_FUNCTION_ID, functionId);
        values.put(StatisticProvider.COLUMN_CONTENT, content);
        if (extra != null) {
            values.put(StatisticProvider.COLUMN_EXTRA_TYPE, extra.type);
            values.put(StatisticProvider.COLUMN_EXTRA_VALUE, Boolean.TRUE.equals(extra.value) ? 1 : 0);
        }
        boolean kept = insert(values);
        if (callback != null) {
            callback.onUploaded(kept);
        }
    }

    /**
     * A record already in the server's line format.
     */
    public void uploadRaw(String record) {
        ContentValues values = new ContentValues();
        values.put(StatisticProvider.COLUMN_TYPE, 0);
        values.put(StatisticProvider.COLUMN_CONTENT, record);
        insert(values);
    }

    private boolean insert(ContentValues values) {
        values.put(StatisticProvider.COLUMN_PROCESS, processName);
        values.put(StatisticProvider.COLUMN_CHANNEL, channel);
        values.put(StatisticProvider.COLUMN_PRODUCT, productCode);
        values.put(StatisticProvider.COLUMN_TIME, System.currentTimeMillis());
        if (debugMode) {
            Log.d(TAG, values.toString());
        }
        try {
            return context.getContentResolver().insert(uri(), values) != null;
        } catch (Exception e) {
            Log.w(TAG, "statistics provider unavailable", e);
            return false;
        }
    }

    private Uri uri() {
        String name = authority != null ? authority : context.getPackageName() + ".staticsdkprovider";
        return Uri.parse("content://" + name + "/" + StatisticProvider.TABLE);
    }
}
