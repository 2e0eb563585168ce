package unnamed;

import android.os.Environment;

/**
 * State of the shared storage.
 */
public class StorageUtils {

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
