package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Batch operation deleting the rows of a table that match a where clause.
 */
public class DeleteOperation extends DatabaseOperation {
    public final String where;
    public final String[] args;

    public DeleteOperation(String table, String where, String[] whereArgs) {
        super(table, null);
        this.where = where;
        this.args = whereArgs;
    }

    @Override
    long execute(SQLiteDatabase db) {
        return db.delete(table, where, args);
    }
}
