package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The data operations of BaseDatabaseHelper. Writes report failures as WrappedException; batches
 * run in one transaction, so they apply completely or not at all.
 */
public class SqlOperations {

    public static int update(BaseDatabaseHelper helper, String table, ContentValues values, String where, String[] args) throws WrappedException {
        try {
            return helper.getWritableDatabase().update(table, values, where, args);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public static int delete(BaseDatabaseHelper helper, String table, String where, String[] args) throws WrappedException {
        try {
            return helper.getWritableDatabase().delete(table, where, args);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public static long insert(BaseDatabaseHelper helper, String table, ContentValues values) throws WrappedException {
        try {
            return helper.getWritableDatabase().insertOrThrow(table, null, values);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * A raw query: sql is a whole statement, args fill its '?' placeholders.
     */
    public static Cursor query(BaseDatabaseHelper helper, String sql, String[] args) {
        return helper.getReadableDatabase().rawQuery(sql, args);
    }

    public static Cursor query(BaseDatabaseHelper helper, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return helper.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Inserts every DatabaseOperation of the list.
     */
    public static boolean applyBatch(BaseDatabaseHelper helper, List ops) throws WrappedException {
        return runInTransaction(helper, ops.toArray());
    }

    public static boolean applyOperations(BaseDatabaseHelper helper, DatabaseOperation... ops) throws WrappedException {
        return runInTransaction(helper, ops);
    }

    /**
     * Runs each element as a raw SQL statement.
     */
    public static boolean executeStatements(BaseDatabaseHelper helper, Object... statements) throws WrappedException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object statement : statements) {
                db.execSQL(String.valueOf(statement));
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            throw new WrappedException(e);
        } finally {
            db.endTransaction();
        }
    }

    public static boolean runBatch(BaseDatabaseHelper helper, List ops) throws WrappedException {
        return runInTransaction(helper, ops.toArray());
    }

    /**
     * Runs the updates (TableUpdate) and deletes (DeleteOperation) of the list.
     */
    public static boolean removeBatch(BaseDatabaseHelper helper, List ops) throws WrappedException {
        return runInTransaction(helper, ops.toArray());
    }

    private static boolean runInTransaction(BaseDatabaseHelper helper, Object[] ops) throws WrappedException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object op : ops) {
                if (op instanceof DatabaseOperation) {
                    DatabaseOperation insert = (DatabaseOperation) op;
                    db.insertOrThrow(insert.table, null, insert.values);
                } else if (op instanceof TableUpdate) {
                    TableUpdate update = (TableUpdate) op;
                    db.update(update.table, update.values, update.where, update.args);
                } else if (op instanceof DeleteOperation) {
                    DeleteOperation delete = (DeleteOperation) op;
                    db.delete(delete.table, delete.where, delete.args);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            throw new WrappedException(e);
        } finally {
            db.endTransaction();
        }
    }
}
