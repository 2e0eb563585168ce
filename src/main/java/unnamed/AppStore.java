/*
 * Stores the app's scan state, settings and billing data in an AppDatabase, reached through the
 * inherited query, insert, update, delete, runBatch and removeBatch calls. Writers turn domain
 * objects into ContentValues rows and hand them to runBatch, while readers other than getSettings
 * walk a Cursor into lists, maps or records and close it on every path, swallowing Exceptions but
 * rethrowing any other Throwable. Some calls work in pairs: checkSafeApp sets
 * AppScanRecord.virusFlag, which saveSafeApps then reads to choose between insert and a keyed
 * TableUpdate, and saveFullDiskApps records package/version pairs that filterNewPackages later
 * uses to drop packages already seen. The replace methods empty a table before refilling it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.text.TextUtils;

import com.elrevex.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Gathers the table-level reads and writes in one place; the three DAOs it builds share its
 * database for the rest.
 */
public class AppStore extends SafeDatabase {
    /**
     * Backs getAppList; it receives the Context as well as the shared database.
     */
    private AppDao appDao;
    private FullDiskDao fullDiskDao;
    private SkuDao skuDao;

    /**
     * The inherited database field must be assigned before the DAOs are built, since each one is
     * handed that same instance and would otherwise get whatever the superclass left there.
     */
    public AppStore(Context context) {
        super(context);
        database = new AppDatabase(context);
        appDao = new AppDao(context, database);
        fullDiskDao = new FullDiskDao(database);
        skuDao = new SkuDao(database);
    }

    /**
     * Returns the open cursor, so the caller owns it and must close it; the lock only covers
     * running the query, not reading the rows afterwards.
     */
    public Cursor getSettings() {
        synchronized (lock) {
            return database.query("select * from settings", (String[]) null);
        }
    }

    /**
     * Builds exactly one insert, so the isEmpty check below always passes; is_secure is stored as
     * 1 or 0 because SQLite has no boolean column type.
     */
    public void saveScannedWifi(final String ssid, final int network_id, final boolean is_secure) {
        ArrayList<DatabaseOperation> list = new ArrayList<>();
		ContentValues cv = new ContentValues();
		cv.put("ssid", ssid);
		cv.put("network_id", network_id);
		cv.put("is_secure", is_secure ? 1 : 0);
		list.add(new DatabaseOperation("scanned_wifi_table", cv));

		if (!list.isEmpty()) {
			this.runBatch(list);
		}
    }

    /**
     * Runs on the worker thread, so the call returns before the row is written and a getSetting
     * made straight after may still see the old value or null. Failures are only printed, never
     * reported to the caller.
     */
    public void saveSetting(final String key, final String value) {
        SecurityApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                cv.put("key", key);
                cv.put("value", value);
                String where = "key = ?";
                try {
                    // update the existing row, insert when there is none
                    if (!AppStore.this.update("settings", cv, where, new String[]{key})) {
                        AppStore.this.insert("settings", cv);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Expects virusFlag to have been set by checkSafeApp, which sets it when the package already
     * has a row in safeapp_table. Flagged records become a TableUpdate keyed on package_name and
     * are passed to removeBatch; the rest get package_name added and are queued as plain inserts.
     */
    public void saveSafeApps(ArrayList<AppScanRecord> recordList) {
        ArrayList<DatabaseOperation> dbOperationList = new ArrayList<>();
        ArrayList<TableUpdate> tableUpdateList = new ArrayList<>();
        Iterator it = recordList.iterator();
        while (it.hasNext()) {
            AppScanRecord record = (AppScanRecord) it.next();
            ContentValues cv = new ContentValues();
            cv.put("version_code", record.versionCode);
            cv.put("last_update_time", record.lastUpdateTime);
            // Flagged records leave package_name out of the values, since it only serves as the
            // where argument.
            if (record.virusFlag) {
                tableUpdateList.add(new TableUpdate("safeapp_table", cv, "package_name=?", new String[]{record.packageName}));
            } else {
                cv.put("package_name", record.packageName);
                dbOperationList.add(new DatabaseOperation("safeapp_table", cv));
            }
        }
        // Inserts run before the keyed batch, and either step is skipped when it has nothing to
        // do, so an empty recordList touches no table.
        if (!dbOperationList.isEmpty()) {
            runBatch(dbOperationList);
        }
        if (!tableUpdateList.isEmpty()) {
            removeBatch(tableUpdateList);
        }
    }

    /**
     * Fills the caller's map keyed by package name; a later row with the same name replaces an
     * earlier one. On an Exception the map keeps whatever rows were read before the failure.
     */
    public void loadSafeApps(HashMap<String, AppScanRecord> map) {
        String[] cols = new String[]{"package_name", "version_code", "last_update_time"};
        Cursor cursor = null;
        try {
            cursor = query("safeapp_table", cols, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppScanRecord item = new AppScanRecord();
                    // The indexes 0, 1 and 2 follow the order of cols above, so reordering that
                    // array means changing these too.
                    item.packageName = cursor.getString(0);
                    item.versionCode = cursor.getInt(1);
                    item.lastUpdateTime = cursor.getLong(2);
                    map.put(item.packageName, item);
                } while (cursor.moveToNext());
            }
            if (cursor == null) {
                return;
            }
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            if (Logger.enabled) {
                e.printStackTrace();
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
    }

    /**
     * Sets virusFlag to true only when a safeapp_table row matches the package name, and false
     * when none does; if the query itself throws, the flag keeps its previous value.
     */
    public void checkSafeApp(AppScanRecord item) {
        Cursor cursor = null;
        String[] colums = new String[]{"package_name", "version_code", "last_update_time"};
        try {
			cursor = query("safeapp_table", colums,
					"package_name=?", new String[] { item.packageName }, null);
			if (cursor != null && cursor.moveToFirst()) {
				item.virusFlag = true;
			} else {
				item.virusFlag = false;
			}
			if (cursor == null) {
				return;
			}
			try {
				cursor.close();
			} catch (Exception ignored) {
			}
		} catch (Exception e) {
			if (Logger.enabled) {
				e.printStackTrace();
			}
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ignored) {
				}
			}
		} catch (Throwable th) {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ignored) {
				}
			}
			throw th;
		}
    }

    /**
     * network_id is passed as text, e.g. 7 becomes "7", because selection arguments are strings;
     * both columns must match the same row. Any Exception yields false, the same answer as "not
     * scanned".
     */
    public boolean isWifiScanned(final String ssid, final int network_id) {
        Cursor cursor = null;
        String[] colums = new String[]{"ssid", "network_id", "is_secure"};
        try {
            cursor = query("scanned_wifi_table", colums, "ssid = ? and network_id = ?", new String[]{ssid, String.valueOf(network_id)}, null);
            boolean scanned = cursor != null && cursor.moveToFirst();
            if (cursor != null) {
                cursor.close();
            }
            return scanned;
        } catch (Exception e) {
            if (Logger.enabled) {
                e.printStackTrace();
            }
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Sorting by _id means that if a key somehow has several rows, the oldest one's value wins.
     * The result is null when the key is missing, when the stored value is null, or when the query
     * fails.
     */
    public String getSetting(String key) {
        String retval = null;
        Cursor cursor = null;
        try {
            cursor = query("settings", new String[]{"value"}, "key=?", new String[]{key}, "_id");
            if (cursor != null && cursor.moveToFirst()) {
                retval = cursor.getString(cursor.getColumnIndex("value"));
            }
            if (cursor == null) {
                return retval;
            }
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
            return retval;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
    }

    /**
     * The _id DESC order puts the most recently added packages first, and the LinkedHashSet keeps
     * that order while dropping repeats, so a package listed twice stays at its newest position.
     * Empty or null names are skipped.
     */
    public LinkedHashSet<String> getIgnoreList() {
        LinkedHashSet<String> set = new LinkedHashSet();
        Cursor cursor = null;
        String[] cols = new String[]{"_id", "package_name"};
        try {
            cursor = query("ignore_list_table", cols, null, null, "_id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(1);
                    if (!TextUtils.isEmpty(packageName)) {
                        set.add(packageName);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (Logger.enabled) {
                e.printStackTrace();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return set;
    }

    /**
     * Each record becomes one insert of its name and version code; filterNewPackages later
     * compares installed packages against these rows.
     */
    public void saveFullDiskApps(ArrayList<AppScanRecord> recordList) {
        ArrayList<DatabaseOperation> dbOperationList = new ArrayList<>();
        Iterator it = recordList.iterator();
        while (it.hasNext()) {
            AppScanRecord record = (AppScanRecord) it.next();
            ContentValues cv = new ContentValues();
            cv.put("package_name", record.packageName);
            cv.put("version_code", record.versionCode);
            dbOperationList.add(new DatabaseOperation("fulldiskapp_table", cv));
        }
        if (!dbOperationList.isEmpty()) {
            runBatch(dbOperationList);
        }
    }

    /**
     * Raw List type, as returned by AppDao.getAll.
     */
    public List getAppList() {
        return this.appDao.getAll();
    }

    public boolean isNotificationApp(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            return this.delete("notification_apps", "package_name = ?", new String[]{packageName}) >= 1;
        }
        return false;
    }

    /**
     * Exposes the DAO built in the constructor so callers share this store's database.
     */
    public FullDiskDao getFullDiskDao() {
        return this.fullDiskDao;
    }

    /**
     * Trims newPkgList in place, removing every package whose name and versionCode are already
     * recorded in fulldiskapp_table. If the query fails the map stays empty and the list is left
     * untouched.
     */
    public void filterNewPackages(List<PackageInfo> newPkgList) {
        HashMap<String, Boolean> pkgMap = new HashMap();
        String[] queryCols = new String[]{"package_name", "version_code"};
        Cursor cursor = null;
        try {
            cursor = query("fulldiskapp_table", queryCols, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(0);
                    int versionCode = cursor.getInt(1);
                    if (!TextUtils.isEmpty(packageName)) {
                        // The map key joins name and version, e.g. package com.example.app at
                        // version 42 gives "com.example.app-42", so a package at a new version
                        // does not match its old row and stays in the list.
                        pkgMap.put(packageName + "-" + String.valueOf(versionCode), true);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            if (Logger.enabled) {
                e.printStackTrace();
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
        // Walking from the end keeps the indexes still to be visited valid after remove(i) shifts
        // later elements left.
        for (int i = newPkgList.size() - 1; i >= 0; i--) {
            PackageInfo info = newPkgList.get(i);
            if (pkgMap.get(info.packageName + "-" + String.valueOf(info.versionCode)) != null) {
                newPkgList.remove(i);
            }
        }
    }

    /**
     * Exposes the DAO built in the constructor so callers share this store's database.
     */
    public SkuDao getSkuDao() {
        return this.skuDao;
    }

    /**
     * The table is cleared first, so a null or empty list leaves it empty rather than unchanged.
     */
    public void replacePermissions(List<String> packageList) {
        delete("permission_table", null, null);
        if (packageList != null && packageList.size() > 0) {
            ArrayList<DatabaseOperation> operationList = new ArrayList();
            Iterator it = packageList.iterator();
            while (it.hasNext()) {
                String packageName = (String) it.next();
                ContentValues cv = new ContentValues();
                cv.put("package_name", packageName);
                operationList.add(new DatabaseOperation("permission_table", cv));
            }
            if (!operationList.isEmpty()) {
                runBatch(operationList);
            }
        }
    }

    /**
     * Returns an empty list when the table is empty or the query fails, so callers cannot tell
     * these cases apart.
     */
    public List<String> getPermissions() {
        List<String> list = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = query("permission_table", new String[]{"package_name"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(cursor.getColumnIndex("package_name")));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            if (Logger.enabled) {
                e.printStackTrace();
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
        return list;
    }

    /**
     * packageList must not be null, since its iterator is taken at once; each name becomes a
     * separate insert.
     */
    public void saveNotificationApps(List<String> packageList) {
        ArrayList<DatabaseOperation> operationList = new ArrayList();
        Iterator it = packageList.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            ContentValues cv = new ContentValues();
            cv.put("package_name", key);
            operationList.add(new DatabaseOperation("notification_apps", cv));
        }
        if (!operationList.isEmpty()) {
            runBatch(operationList);
        }
    }

    /**
     * Maps each package name to its row _id; if a name appears in several rows, the last one read
     * wins.
     */
    public HashMap<String, Integer> getNotificationApps() {
        HashMap<String, Integer> map = new HashMap();
        Cursor cursor = null;
        String[] cols = new String[]{"_id", "package_name"};
        try {
            cursor = query("notification_apps", cols, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    map.put(cursor.getString(cursor.getColumnIndex("package_name")), Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            if (Logger.enabled) {
                e.printStackTrace();
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
        return map;
    }

    /**
     * Clears the purchases first, so passing null or an empty list simply removes every stored
     * purchase.
     */
    public void replacePurchases(List<Purchase> purchaseList) {
        clearPurchases();
        if (purchaseList != null && purchaseList.size() > 0) {
            ArrayList<DatabaseOperation> operationList = new ArrayList();
            Iterator it = purchaseList.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                ContentValues cv = new ContentValues();
                // Each Purchase is stored as its item type, JSON and signature, the same three
                // values getPurchases reads back into its constructor.
                cv.put("item_type", purchase.getItemType());
                cv.put("json", purchase.getJson());
                cv.put("signature", purchase.getSignature());
                operationList.add(new DatabaseOperation("purchase_table", cv));
            }
            if (!operationList.isEmpty()) {
                runBatch(operationList);
            }
        }
    }

    public void clearPurchases() {
        delete("purchase_table", null, null);
    }

    /**
     * Every stored row gets its own timestamp from the current clock; getSkuLastUpdate reads this
     * column back.
     */
    public void replaceSkus(List<SkuDetails> skuList) {
        delete("sku_table", null, null);
        if (skuList != null && skuList.size() > 0) {
            ArrayList<DatabaseOperation> operationList = new ArrayList();
            Iterator it = skuList.iterator();
            while (it.hasNext()) {
                SkuDetails sku = (SkuDetails) it.next();
                ContentValues cv = new ContentValues();
                cv.put("json", sku.getJson());
                cv.put("last_update", System.currentTimeMillis());
                operationList.add(new DatabaseOperation("sku_table", cv));
            }
            if (!operationList.isEmpty()) {
                runBatch(operationList);
            }
        }
    }

    /**
     * Rebuilds each Purchase from the three stored columns, looked up by name, so their order in
     * the projection does not matter.
     */
    public List<Purchase> getPurchases() {
        List<Purchase> list = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = query("purchase_table", new String[]{"item_type", "json", "signature"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(new Purchase(cursor.getString(cursor.getColumnIndex("item_type")), cursor.getString(cursor.getColumnIndex("json")), cursor.getString(cursor.getColumnIndex("signature"))));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            if (Logger.enabled) {
                e.printStackTrace();
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
        return list;
    }

    /**
     * Each SkuDetails is rebuilt only from its stored JSON; the last_update column is left out
     * here.
     */
    public List<SkuDetails> getSkus() {
        List<SkuDetails> list = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = query("sku_table", new String[]{"json"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(new SkuDetails(cursor.getString(cursor.getColumnIndex("json"))));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            if (Logger.enabled) {
                e.printStackTrace();
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
        return list;
    }

    /**
     * Reads last_update from whichever row the query returns first, with no ordering; since
     * replaceSkus stamps a whole batch within the same call, those values lie close together. An
     * empty table or a failed query gives 0, e.g. after replacing SKUs at time T it returns about
     * T, otherwise 0.
     */
    public long getSkuLastUpdate() {
        Cursor cursor = null;
        try {
            cursor = query("sku_table", new String[]{"last_update"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long lastUpdate = cursor.getLong(cursor.getColumnIndex("last_update"));
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
                return lastUpdate;
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            return 0;
        } catch (Exception e) {
            if (Logger.enabled) {
                e.printStackTrace();
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            return 0;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
    }
}
