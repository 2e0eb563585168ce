package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Store of the intruder photo records (PhotoLockManager), keyed by the photo's file name, which
 * stays the same when the photo moves between the hidden and the public folder.
 */
public class SkuDao {
    static final String TABLE = "intruder_table";

    private final BaseDatabaseHelper database;

    public SkuDao(BaseDatabaseHelper database) {
        this.database = database;
    }

    private static String nameOf(IntruderRecord record) {
        return new File(record.getPath()).getName();
    }

    private static ContentValues valuesOf(IntruderRecord record) {
        ContentValues values = new ContentValues();
        values.put("name", nameOf(record));
        values.put("path", record.getPath());
        values.put("time", record.getTime());
        values.put("locked", record.isLocked() ? 1 : 0);
        return values;
    }

    public void insert(IntruderRecord record) {
        try {
            database.getWritableDatabase().insertWithOnConflict(TABLE, null, valuesOf(record), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(IntruderRecord record) {
        try {
            database.delete(TABLE, "name=?", new String[]{nameOf(record)});
        } catch (WrappedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the records not stored yet and rewrites those that are.
     */
    public void saveAll(List<IntruderRecord> records) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (IntruderRecord record : records) {
                db.insertWithOnConflict(TABLE, null, valuesOf(record), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites the stored rows of these records (path, time, locked state).
     */
    public void updateAll(List<IntruderRecord> records) {
        List<TableUpdate> updates = new ArrayList<>();
        for (IntruderRecord record : records) {
            updates.add(new TableUpdate(TABLE, valuesOf(record), "name=?", new String[]{nameOf(record)}));
        }
        try {
            database.removeBatch(updates);
        } catch (WrappedException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            database.delete(TABLE, null, null);
        } catch (WrappedException e) {
            e.printStackTrace();
        }
    }
}
