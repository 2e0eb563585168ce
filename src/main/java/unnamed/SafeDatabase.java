/*
 * Each method holds the lock object, so calls through one instance run one at a time. A
 * WrappedException is printed and turned into a sentinel: -1 for delete, false for the boolean
 * methods. The constructor assigns nothing, so database must be set before any call. applyBatch
 * forwards to the helper's runBatch, and runBatch to its applyBatch.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * Synchronized facade over a BaseDatabaseHelper.
 */
public class SafeDatabase {
	
	protected BaseDatabaseHelper database; 
	
	protected Object lock = new Object();
	
	public SafeDatabase(Context container) {
	}

	
	public int delete(String table, String selection, String[] selectionArgs) {
		synchronized (lock) {
			try {
				return database.delete(table, selection, selectionArgs);
			} catch (WrappedException e) {
				e.printStackTrace();
			}
		}
		
		// -1 tells failure apart from a successful delete of zero rows.
		return -1;
	}
	
	public Cursor query(String table) {
		return query(table, (String[])null);
	}
	
	public Cursor query(String table, String[] columns) {
		synchronized (lock) {
			// The lock only covers running the query; the returned Cursor is read outside it.
			return database.query(table, columns);
		}
	}
	
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		synchronized (lock) {
			return database.query(table, columns, selection, selectionArgs, orderBy);
		}
	}
	
	public boolean insert(String table, ContentValues values) {
		synchronized (lock) {
			try {
				// The new row id is discarded; true means only that no exception was thrown.
				database.insert(table, values);
			} catch (WrappedException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return true;
	}
	
	public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		synchronized (lock) {
			try {
				// Zero rows updated also yields false, the same as a failure.
				return database.update(table, values, whereClause, whereArgs) > 0;
			} catch (WrappedException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	public boolean applyBatch(List operations) {
		synchronized (lock) {
			try {
				return database.runBatch(operations);
			} catch (WrappedException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	public boolean applyOperations(DatabaseOperation... operations) {
		synchronized (lock) {
			try {
				// The helper's boolean result is ignored; true means no exception was thrown.
				database.applyOperations(operations);
				return true;
			} catch (WrappedException e) {
				e.printStackTrace();
			}
		}

		return false;
	}
	
	public boolean executeStatements(Object... statements) {
		synchronized (lock) {
			try {
				return database.executeStatements(statements);
			} catch (WrappedException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	public boolean runBatch(List items) {
		synchronized (lock) {
			try {
				// As with applyOperations, the helper's result is dropped and true means no
				// exception.
				database.applyBatch(items);
				return true;
			} catch (WrappedException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	public boolean removeBatch(List items) {
		synchronized (lock) {
			try {
				return database.removeBatch(items);
			} catch (WrappedException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
}
