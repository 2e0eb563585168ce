package unnamed;

import android.os.Environment;

/**
 * App-wide constants.
 */
public final class Constants {
    /**
     * Directory of the debug log files on external storage; ends with '/'.
     */
    public static final String LOG_DIR = Environment.getExternalStorageDirectory().getPath() + "/elrevex/log/";
}
