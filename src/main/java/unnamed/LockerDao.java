/*
 * Data access for the applock_locker table, where each row holds a component flattened to a
 * package/class string. Reads rebuild ComponentName objects from those strings. Inserts first
 * check for an existing row per item, then write the new rows in one batch. Deletes go either by
 * exact component or by package match.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elrevex.security.function.applock.model.bean.LockerItem;

import java.util.ArrayList;
import java.util.List;

public class LockerDao {
    private AppStore dbHelper = null;
    public LockerDao(Context context, AppStore dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Convert a flattened component name string into a ComponentName.
     */
    private static ComponentName parseComponentName(String compressedString) {
        // Splits at the first slash: for "a.b/.Main" the package is "a.b", and the leading dot
        // expands the class to "a.b.Main". No slash, or a slash as the last character, gives null.
        int sep = compressedString.indexOf('/');
        if (sep < 0 || (sep+1) >= compressedString.length()) {
            return null;
        }
        String pkg = compressedString.substring(0, sep);
        String cls = compressedString.substring(sep+1);
        if (cls.length() > 0 && cls.charAt(0) == '.') {
            cls = pkg + cls;
        }
        return new ComponentName(pkg, cls);
    }

    private boolean hasRecord(String sql) {
        Cursor cursor = dbHelper.query(sql);
        if(cursor != null) {
            try {
                // Only the presence of a first row matters. A query error is logged and counts as
                // no record, and the cursor is closed on every path.
                if(cursor.moveToNext()) // has record
                    return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    public List getLockedComponents() {
        List<ComponentName> lockedApps = new ArrayList<ComponentName>();
        Cursor cursor = dbHelper.query("applock_locker", null, null, null, null);
        if(cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String componentNameName = cursor.getString(cursor.getColumnIndex("componentname"));
                    ComponentName component = null;
                    try {
                        // unflattenFromString is tried first; the local parser runs only when that
                        // method is absent at runtime.
                        component = ComponentName.unflattenFromString(componentNameName);
                    } catch (NoSuchMethodError methodExp) {
                        component = parseComponentName(componentNameName);
                    }

                    if (component != null)
                        lockedApps.add(component);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        // An empty result comes back as null rather than an empty list, so callers must check for
        // null.
        return (lockedApps.isEmpty() ? null : lockedApps);
    }

    public void deleteByPackage(String packageName) {
        Object[] sentences = new Object[1];
        // Matches any stored name that contains the package followed by a slash. Doubled quotes
        // keep the package inside the SQL literal.
        sentences[0] = "delete from applock_locker where componentname like '%" + String.valueOf(packageName).replace("'", "''") + "/%'";
        dbHelper.executeStatements(sentences);
    }

    public void insertItems(LockerItem... items) {
        List<DatabaseOperation> operations = new ArrayList<DatabaseOperation>();
        for(LockerItem item : items) {
            // Items whose component already has a row are skipped, and no batch runs when every
            // item is skipped.
            if(!hasRecord("select * from applock_locker where componentname='" + item.componentName.flattenToString().replace("'", "''") + "'")) {
                ContentValues values = new ContentValues();
                item.saveTo(values, "applock_locker");
                operations.add(new DatabaseOperation("applock_locker", values));
            }
        }
        if(!operations.isEmpty())
            dbHelper.runBatch(operations);
    }

    public void deleteItems(LockerItem... items) {
        List<DeleteOperation> writeOps = new ArrayList<DeleteOperation>();
        for (LockerItem item : items) {
            // The flattened name is bound as a parameter, so no quote handling is needed here.
            writeOps.add(new DeleteOperation("applock_locker", "componentname=?", new String[] {item.componentName.flattenToString()}));
        }
        if(!writeOps.isEmpty())
            dbHelper.applyBatch(writeOps);
    }
}
