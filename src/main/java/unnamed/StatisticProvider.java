package unnamed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The statistics store of the main process (authority com.elrevex.security.staticsdkprovider):
 * keeps every record StatisticManager hands it, from any process, and sends the kept records to
 * the statistics server as a JSON array (HTTP POST). Sent records are removed; without a server
 * address, or when sending fails, they stay for the next try. The address is the setting
 * "server_url" of the preferences "statistic_sdk".
 */
public class StatisticProvider extends ContentProvider {
    public static final String TABLE = "records";
    public static final String METHOD_SEND = "send";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_FUNCTION_ID = "function_id";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_EXTRA_TYPE = "extra_type";
    public static final String COLUMN_EXTRA_VALUE = "extra_value";
    public static final String COLUMN_PROCESS = "process";
    public static final String COLUMN_CHANNEL = "channel";
    public static final String COLUMN_PRODUCT = "product";
    public static final String COLUMN_TIME = "time";

    private static final String TAG = "StatisticProvider";

    private SQLiteOpenHelper helper;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "statistic_sdk.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_TYPE + " INTEGER, " + COLUMN_FUNCTION_ID + " INTEGER, " + COLUMN_CONTENT + " TEXT, "
                        + COLUMN_EXTRA_TYPE + " INTEGER, " + COLUMN_EXTRA_VALUE + " INTEGER, " + COLUMN_PROCESS + " TEXT, "
                        + COLUMN_CHANNEL + " TEXT, " + COLUMN_PRODUCT + " TEXT, " + COLUMN_TIME + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        scheduleSend();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_SEND.equals(method)) {
            scheduleSend();
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.elrevex.statistic";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    private void scheduleSend() {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                String server = getContext().getSharedPreferences("statistic_sdk", Context.MODE_PRIVATE)
                        .getString("server_url", null);
                if (server != null && server.length() > 0) {
                    send(server);
                }
            }
        });
    }

    /**
     * Sends every kept record in one request and removes those the server took.
     */
    private void send(String server) {
        SQLiteDatabase db = helper.getWritableDatabase();
        JSONArray records = new JSONArray();
        long lastId = -1;
        Cursor cursor = db.query(TABLE, null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                JSONObject record = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (!cursor.isNull(i)) {
                        record.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                records.put(record);
                lastId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            }
        } catch (Exception e) {
            Log.w(TAG, "reading records failed", e);
            return;
        } finally {
            cursor.close();
        }
        if (records.length() == 0) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(records.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code == 200) {
                db.delete(TABLE, "_id <= ?", new String[]{String.valueOf(lastId)});
            }
        } catch (Exception e) {
            Log.w(TAG, "sending records failed, kept for the next try", e);
        }
    }
}
