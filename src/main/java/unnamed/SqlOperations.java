package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

/**
 * The data operations behind BaseDatabaseHelper. Failures of writes come back as
 * WrappedException. A batch runs in one transaction: either all of its operations are written or
 * none. Batch entries are DatabaseOperation (insert), DeleteOperation, TableUpdate or SQL text.
 */
public final class SqlOperations {

    private SqlOperations() {
    }

    public static int update(BaseDatabaseHelper helper, String table, ContentValues values, String whereClause, String[] whereArgs) throws WrappedException {
        try {
            return helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
        } catch (SQLException e) {
            throw new WrappedException(e);
        }
    }

    public static int delete(BaseDatabaseHelper helper, String table, String whereClause, String[] whereArgs) throws WrappedException {
        try {
            return helper.getWritableDatabase().delete(table, whereClause, whereArgs);
        } catch (SQLException e) {
            throw new WrappedException(e);
        }
    }

    public static long insert(BaseDatabaseHelper helper, String table, ContentValues values) throws WrappedException {
        try {
            return helper.getWritableDatabase().insertOrThrow(table, null, values);
        } catch (SQLException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Runs a full SQL query; the second argument holds the values of its ? placeholders.
     */
    public static Cursor query(BaseDatabaseHelper helper, String sql, String[] selectionArgs) {
        return helper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    public static Cursor query(BaseDatabaseHelper helper, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return helper.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public static boolean applyBatch(BaseDatabaseHelper helper, List ops) throws WrappedException {
        return execute(helper, ops);
    }

    public static boolean applyOperations(BaseDatabaseHelper helper, DatabaseOperation... ops) throws WrappedException {
        return execute(helper, Arrays.asList((Object[]) ops));
    }

    public static boolean executeStatements(BaseDatabaseHelper helper, Object... statements) throws WrappedException {
        return execute(helper, Arrays.asList(statements));
    }

    public static boolean runBatch(BaseDatabaseHelper helper, List ops) throws WrappedException {
        return execute(helper, ops);
    }

    public static boolean removeBatch(BaseDatabaseHelper helper, List ops) throws WrappedException {
        return execute(helper, ops);
    }

    /**
     * @return true when at least one row was written or one statement ran
     */
    private static boolean execute(BaseDatabaseHelper helper, List ops) throws WrappedException {
        if (ops == null || ops.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long written = 0;
        db.beginTransaction();
        try {
            for (Object op : ops) {
                if (op instanceof DatabaseOperation) {
                    written += ((DatabaseOperation) op).execute(db);
                } else if (op != null) {
                    db.execSQL(op.toString());
                    written++;
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new WrappedException(e);
        } finally {
            db.endTransaction();
        }
        return written > 0;
    }
}
