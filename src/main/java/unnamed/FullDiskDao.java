package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Store of the received remote messages (MessageManager): the raw JSON of each message, parsed
 * again when loaded.
 */
public class FullDiskDao {
    static final String TABLE = "message_table";

    private final BaseDatabaseHelper database;

    public FullDiskDao(BaseDatabaseHelper database) {
        this.database = database;
    }

    /**
     * A message stored again under the same id replaces the earlier row.
     */
    public void save(MsgBean msg, String raw) {
        ContentValues values = new ContentValues();
        values.put("message_id", msg.getId());
        values.put("type", msg.getType());
        values.put("raw", raw);
        try {
            database.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows that no longer parse are skipped.
     */
    public Collection loadAll() {
        List<MsgBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE, new String[]{"raw"}, null, null, "_id");
            while (cursor.moveToNext()) {
                MsgBean msg = MessageParser.parse(cursor.getString(0));
                if (msg != null) {
                    list.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void delete(long id) {
        try {
            database.delete(TABLE, "message_id=?", new String[]{String.valueOf(id)});
        } catch (WrappedException e) {
            e.printStackTrace();
        }
    }
}
