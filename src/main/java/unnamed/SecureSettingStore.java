/*
 * Key-value settings kept in the applock_secure table through AppStore. Reads run one query and
 * return the first row's value. Writes check the stored value first: they insert when none exists,
 * update when it differs and skip when it is equal. saveKeyValuePair is the only public writer and
 * stores two pairs in order.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class SecureSettingStore {

    private AppStore dbHelper = null;

    public SecureSettingStore(Context context, AppStore dbHelper) {
        this.dbHelper = dbHelper;
    }

    private void putSetting(String key, String value) {
        String prevValue = getSetting(key);
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // An empty stored value is treated like a missing row, so a new row is inserted.
        if(TextUtils.isEmpty(prevValue)) {
            DatabaseOperation writeOp = new DatabaseOperation("applock_secure", values);
            dbHelper.applyOperations(writeOp);
        }
        else if(!value.equals(prevValue)) {
            dbHelper.update("applock_secure", values, "key=?", new String[] {key});
        }
    }

    public String getSetting(String key) {
        String value = null;
        // Single quotes in the key are doubled so the key stays a single SQL string literal.
        Cursor cursor = dbHelper.query("applock_secure", null, "key='" + String.valueOf(key).replace("'", "''") + "'", null, null);
        if(cursor == null)
            return null;

        try {
            if(!cursor.moveToNext())
                return null;

            value = cursor.getString(cursor.getColumnIndex("value"));
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            cursor.close();
        }
        return value;
    }

    public void saveKeyValuePair(String key1, String value1, String key2, String value2) {
        // Any exception is only logged, so a failure on the first pair skips the second.
        try {
            putSetting(key1, value1);
            putSetting(key2, value2);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
