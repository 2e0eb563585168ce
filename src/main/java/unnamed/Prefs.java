/*
 * Thin wrapper over one SharedPreferences file and one Editor created at open. Reads fall back to
 * the caller's default when no prefs are loaded. Put calls only stage values on the editor; they
 * reach storage after commit, which writes synchronously and reports success, or after applyAsync,
 * which posts the commit to a background worker. open returns null when the context is null or
 * loading throws, so callers must check.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.elrevex.security.application.SecurityApplication;

public final class Prefs {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private Prefs() {
    }

    public static Prefs open(Context context) {
        // Default file name "default_cfg", private to the app.
        return open(context, "default_cfg", Context.MODE_PRIVATE);
    }

    public static Prefs open(Context context, String name, int mode) {
        if(context != null) {

                try {
                    Prefs result = new Prefs();
                    result.prefs = context.getSharedPreferences(name, mode);
                    result.editor = result.prefs.edit();
                    return result;
                } catch (Exception e) {
                }

        }

        return null;
    }

    public static Prefs open(String name) {
        // MODE_MULTI_PROCESS makes getSharedPreferences recheck the file for changes written by
        // other processes.
        return open(SecurityApplication.getAppContext(), name, Context.MODE_MULTI_PROCESS);
    }

    public int getInt(String key, int defValue) {
        return this.prefs != null?this.prefs.getInt(key, defValue):defValue;
    }

    public long getLong(String key, long defValue) {
        return this.prefs != null?this.prefs.getLong(key, defValue):defValue;
    }

    public String getString(String key, String defValue) {
        return this.prefs != null?this.prefs.getString(key, defValue):defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return this.prefs != null?this.prefs.getBoolean(key, defValue):defValue;
    }

    public void remove(String key){
        // Uses a fresh editor and commits at once, apart from values staged with put, which stay
        // pending on the stored editor.
        this.prefs.edit().remove(key).commit();
    }

    public void putInt(String key, int value) {
        if(this.editor != null) {
            this.editor.putInt(key, value);
        }

    }

    public void putLong(String key, long value) {
        if(this.editor != null) {
            this.editor.putLong(key, value);
        }

    }

    public void putString(String key, String value) {
        if(this.editor != null) {
            this.editor.putString(key, value);
        }

    }

    public void putBoolean(String key, boolean value) {
        if(this.editor != null) {
            this.editor.putBoolean(key, value);
        }

    }


    public boolean commit() {
        // False when there is no editor or when the write to disk fails.
        return this.editor != null && this.editor.commit();
    }


    public void applyAsync() {
        if(this.editor != null) {
            commitInBackground(this.editor);
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    public void ensureEditor() {
        // open sets both fields together, so this only creates an editor on an instance whose
        // editor is still null.
        if(this.editor == null && this.prefs != null) {
            this.editor = this.prefs.edit();
        }

    }

    private static void commitInBackground(final SharedPreferences.Editor editor) {
        // The editor is captured, not copied, so puts made after this call but before the worker
        // runs can be included in the commit.
        SecurityApplication.postToWorker(new Runnable() {
            public void run() {
                editor.commit();
            }
        });
    }


}
