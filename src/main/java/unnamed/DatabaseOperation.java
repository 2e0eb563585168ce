package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * One write of a batch: as constructed here, the insert of a row into a table. DeleteOperation and
 * TableUpdate are the other kinds; SqlOperations runs any mix of them in one transaction.
 */
public class DatabaseOperation {
    public final String table;
    public final ContentValues values;

    public DatabaseOperation(String table, ContentValues values) {
        this.table = table;
        this.values = values;
    }

    /**
     * @return the number of rows written
     */
    long execute(SQLiteDatabase db) {
        return db.insertOrThrow(table, null, values) >= 0 ? 1 : 0;
    }
}
