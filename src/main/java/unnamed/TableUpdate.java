package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Batch operation updating the rows of a table that match a where clause.
 */
public class TableUpdate extends DatabaseOperation {
    public final String where;
    public final String[] args;

    public TableUpdate(String table, ContentValues values, String where, String[] whereArgs) {
        super(table, values);
        this.where = where;
        this.args = whereArgs;
    }

    @Override
    long execute(SQLiteDatabase db) {
        return db.update(table, values, where, args);
    }
}
