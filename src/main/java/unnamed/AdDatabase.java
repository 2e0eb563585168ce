package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The ad-folder database: ad_path_table holds each ad id with its folder path (AES-encrypted,
 * relative to a storage root), ad_lang_table the folder titles per language.
 */
public class AdDatabase extends BaseDatabaseHelper {

    public AdDatabase(Context context) {
        super(context, "cleanad.db", 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ad_path_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id TEXT, path BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS ad_lang_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id TEXT, lang_code TEXT, title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
