/*
 * Abstract SQLiteOpenHelper whose insert, update, delete, query and batch methods each forward to
 * a static SqlOperations call, passing this helper as the first argument. Subclasses still supply
 * the schema callbacks that SQLiteOpenHelper requires. The protected enabled and verbose flags
 * start as true and false. ContextHolder is a small base type that keeps the Context it was built
 * with.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper{

	protected boolean enabled = true, verbose = false;

	public BaseDatabaseHelper(Context context, String name, int version){
		// Passing null as the cursor factory makes SQLiteOpenHelper use its default cursor
		// factory.
		super(context, name, null, version);
	}

	/**
	 * @return the number of updated records
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) throws WrappedException{
		return SqlOperations.update(this, table, values, whereClause, whereArgs);
	}

	/**
	 * @return the number of deleted records
	 */
	public int delete(String table, String whereClause, String[] whereArgs) throws WrappedException{
		return SqlOperations.delete(this, table, whereClause, whereArgs);
	}

	/**
	 * @return the id of the inserted record
	 */
	public long insert(String table, ContentValues values) throws WrappedException{
		return SqlOperations.insert(this, table, values);
	}

	public Cursor query(String table, String[] columns){
		return SqlOperations.query(this, table, columns);
	}

	// queries without grouping
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy){
		// Fills groupBy and having with null and hands off to the seven-argument overload, so the
		// result is an ungrouped query.
		return query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy){
		return SqlOperations.query(this, table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public boolean applyBatch(List ops) throws WrappedException{
		return SqlOperations.applyBatch(this, ops);
	}

	public boolean applyOperations(DatabaseOperation... ops) throws WrappedException{
		return SqlOperations.applyOperations(this, ops);
	}

	public boolean executeStatements(Object... ops) throws WrappedException{
		return SqlOperations.executeStatements(this, ops);
	}

	public boolean runBatch(final List ops) throws WrappedException{
		return SqlOperations.runBatch(this, ops);
	}

	public boolean removeBatch(List ops) throws WrappedException{
		return SqlOperations.removeBatch(this, ops);
	}

	/**
	 * Base for types that need a Context; the context is stored once in the constructor and left
	 * to subclasses.
	 */
	public static abstract class ContextHolder{

		protected Context context;

		public ContextHolder(Context c){
			this.context = c;
		}

	}

}
