package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app database behind AppStore and its DAOs.
 */
public class AppDatabase extends BaseDatabaseHelper {
    private static final String NAME = "security.db";
    private static final int VERSION = 1;

    private static final String[] TABLES = {
            // AppStore
            "settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)",
            "scanned_wifi_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, network_id INTEGER, is_secure INTEGER)",
            "safeapp_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, version_code INTEGER, last_update_time INTEGER)",
            "ignore_list_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT)",
            "fulldiskapp_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, version_code INTEGER)",
            "notification_apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT)",
            "permission_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT)",
            "purchase_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_type TEXT, json TEXT, signature TEXT)",
            "sku_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT, last_update INTEGER)",
            // LockerDao and SecureSettingStore
            "applock_locker (_id INTEGER PRIMARY KEY AUTOINCREMENT, componentname TEXT)",
            "applock_secure (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)",
            // AppDao: ad folders the user chose to ignore in the junk scan
            AppDao.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, path TEXT)",
            // FullDiskDao: received remote messages
            FullDiskDao.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER UNIQUE, type INTEGER, raw TEXT)",
            // SkuDao: intruder photo records, one per photo file name
            SkuDao.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, path TEXT, time INTEGER, locked INTEGER)"
    };

    public AppDatabase(Context context) {
        super(context, NAME, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
